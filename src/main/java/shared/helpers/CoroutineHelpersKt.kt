package shared.helpers

import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

object CoroutineHelpersKt {
    /** Errors that reach no RxJava subscriber go to this handler. */
    var errorHandler: Consumer<Throwable>? = null
        set(value) {
            field = value
            RxJavaPlugins.setErrorHandler(value)
        }
}
