/*
 * A stateless singleton RxJava Consumer, so one instance can be shared between subscriptions.
 */
package com.sysalor.editor.fragment.clipboard

import io.reactivex.functions.Consumer

internal object PhotoFrameDownloadError : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        // Download errors are ignored.
    }
}
