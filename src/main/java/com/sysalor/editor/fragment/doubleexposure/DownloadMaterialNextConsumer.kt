/*
 * Rx consumer for Int emissions that takes no action on each value.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

object DownloadMaterialNextConsumer : Consumer<Int> {
    override fun accept(integer: Int) {
    }
}
