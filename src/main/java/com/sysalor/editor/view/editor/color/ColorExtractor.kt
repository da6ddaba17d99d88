/*
 * Picks one representative colour from a bitmap and passes it to a callback once Palette finishes
 * generating asynchronously. The target weighs pixel population fully, saturation a little and
 * lightness not at all, so the most common colours win. If no usable swatch comes back, the centre
 * pixel is used instead.
 */
package com.sysalor.editor.view.editor.color

import android.graphics.Bitmap
import android.graphics.Color

import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target

class ColorExtractor {
    fun extract(
            bitmap: Bitmap,
            callBack: (color: Int) -> Unit
    ) {
        val target = Target.Builder()
                .setMinimumLightness(0f)
                .setMaximumLightness(1f)
                .setMinimumSaturation(0f)
                .setMaximumSaturation(1f)
                .setLightnessWeight(0f)
                .setPopulationWeight(1f)
                .setSaturationWeight(0.38f)
                .setExclusive(true)
                .build()

        // The bitmap is scaled down to an area of about 16 pixels before quantizing, so only broad
        // colour regions count.
        val builder = Palette
                .Builder(bitmap)
                .resizeBitmapArea(16)
                .addTarget(target)

        builder
                .generate(object : Palette.PaletteAsyncListener {
                    override fun onGenerated(palette: Palette?) {
                        val swatch = palette?.getSwatchForTarget(target)
                        val popularColor = swatch?.rgb ?: 0
                        // A missing swatch also maps to 0, so a swatch whose colour is exactly
                        // transparent black falls back to the centre pixel as well.
                        if (popularColor == 0) {
                            // fall back to the color at the center of the bitmap
                            val x = bitmap.width shr 1
                            // Halving with shr 1 makes a 101 by 50 bitmap sample the point (50,
                            // 25).
                            val y = bitmap.height shr 1

                            val centerColor = bitmap.getPixel(x, y)
                            val a = Color.alpha(centerColor)
                            val r = Color.red(centerColor)
                            val g = Color.green(centerColor)
                            val b = Color.blue(centerColor)
                            callBack(Color.argb(a, r, g, b))
                        } else {
                            callBack(popularColor)
                        }
                    }
                })
    }
}
