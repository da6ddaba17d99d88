/*
 * Receives an Int on success and does nothing with it.
 */
package com.sysalor.editor.fragment.photomask

import io.reactivex.functions.Consumer

object DownloadSuccessConsumer : Consumer<Int> {
    override fun accept(t: Int?) {
    }
}
