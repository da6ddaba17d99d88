/*
 * Object wrappers that forward to the top-level log and to a coroutine context's isActive check.
 */
package app.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive

object CoroutineHelpers {
    fun log(tag: String, msg: String?) = app.util.log(tag, msg)

    fun isActive(context: CoroutineContext): Boolean = context.isActive
}
