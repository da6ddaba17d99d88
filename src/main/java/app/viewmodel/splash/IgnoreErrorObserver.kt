/*
 * Implements RxJava's Consumer<Throwable> as a singleton object with an empty accept body.
 */
package app.viewmodel.splash

import io.reactivex.functions.Consumer

object IgnoreErrorObserver : Consumer<Throwable> {
    // Errors are ignored.
    override fun accept(t: Throwable) {}
}
