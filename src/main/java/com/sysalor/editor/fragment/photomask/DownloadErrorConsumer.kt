/*
 * Receives a download error and does nothing with it, so failures change no state.
 */
package com.sysalor.editor.fragment.photomask

import io.reactivex.functions.Consumer

object DownloadErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
    }
}
