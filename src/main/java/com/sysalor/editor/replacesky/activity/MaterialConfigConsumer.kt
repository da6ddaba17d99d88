/*
 * Applies a received sky config to the sky view. It sets the material, colorful and filter bitmaps
 * with the config's percent and frame mode, and starts tone color extraction. It then sets fusion
 * and feather to 50 and alpha to 100.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.editor.replacesky.bean.ReplaceSkyConfig

import io.reactivex.functions.Consumer

class MaterialConfigConsumer (private val activity: ReplaceSkyActivity) : Consumer<ReplaceSkyConfig> {
    override fun accept(config: ReplaceSkyConfig) {
        val mtBitmap = config.getSkyMaterialBitmap(activity)
        val filter = config.getFilterBitmap(activity)
        val colorful = config.getColorfulBitmap(activity)
        activity.skyView?.setMtBitmap(mtBitmap, colorful, filter, config.percent, config.getFrameXfermode())
        // Tone extraction is skipped when the material bitmap is null.
        if (null != mtBitmap) {
            activity.colorExtractor.extract(mtBitmap, ToneColorCallback(activity))
        }
        activity.skyView?.fusion(50f)
        activity.skyView?.feather(50f)
        activity.skyView?.alpha(100f)
    }
}
