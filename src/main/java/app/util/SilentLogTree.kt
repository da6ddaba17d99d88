package app.util

import timber.log.Timber

class SilentLogTree : Timber.Tree() {
    /**
     * No message, tag or throwable is ever written anywhere.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Discards every log message.
    }
}
