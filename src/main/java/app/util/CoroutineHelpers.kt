package app.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive
import timber.log.Timber

object CoroutineHelpers {
    fun log(tag: String, msg: String?) {
        Timber.tag(tag).d(msg.orEmpty())
    }

    fun isActive(context: CoroutineContext): Boolean = context.isActive
}
