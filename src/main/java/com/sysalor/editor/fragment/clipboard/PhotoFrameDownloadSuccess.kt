/*
 * A stateless singleton RxJava Consumer of integer progress values that can be shared between
 * subscriptions.
 */
package com.sysalor.editor.fragment.clipboard

import io.reactivex.functions.Consumer

internal object PhotoFrameDownloadSuccess : Consumer<Int> {
    override fun accept(progress: Int) {
        // Progress updates are ignored.
    }
}
