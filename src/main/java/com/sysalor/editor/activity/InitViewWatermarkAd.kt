/*
 * Suspending wrapper that forwards to previewWatermarkAd and adds nothing else.
 */
package com.sysalor.editor.activity

import com.sysalor.editor.ad.previewWatermarkAd

suspend fun initViewWatermarkAd() {
    previewWatermarkAd()
}
