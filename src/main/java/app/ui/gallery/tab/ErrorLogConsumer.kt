package app.ui.gallery.tab

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Logs a failed gallery folder query; the gallery then simply shows no tabs.
 */
class ErrorLogConsumer private constructor() : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        Timber.e(error, "gallery folders failed to load")
    }

    companion object {
        @JvmField
        val instance = ErrorLogConsumer()
    }
}
