package app.viewmodel.splash

import q.a.b0.g_2

/**
 * A single shared instance that keeps no state.
 */
object IgnoreErrorObserver : g_2<Throwable> {
    // Errors are ignored.
    override fun accept(t: Throwable) {}
}
