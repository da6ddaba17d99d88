/*
 * Receives color picker callbacks and acts only when the finger is lifted, applying the chosen
 * color according to the fragment's currentFun: value 3 fills the background off the main thread,
 * value 5 recolors image layers, and other values do nothing.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.CImageLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ColorPickerListener(private val fragment: ClipboardFragment) : (Int, Int) -> Unit {

    override fun invoke(action: Int, color: Int) {
        // 1: finger lifted from the color picker
        if (action == 1) {
            // Clears the editor's touching flag as soon as the gesture ends, before either branch
            // runs.
            fragment.editorView?.touching = false
            Timber.tag("clipboard").d("颜色选择器手势抬起 touching:" + fragment.editorView?.touching)
            when (fragment.currentFun) {
                3 -> {
                    fragment.launch {
                        // The fill bitmap is built on the IO dispatcher, and the view updates
                        // after it resume in the fragment's own scope.
                        val bitmap = withContext(Dispatchers.IO) {
                            fragment.fillColorBitmap(color)
                        }
                        fragment.updateBackground(bitmap, false)
                        // Blur goes back to 0 and the seek bar is moved to match, so a fresh color
                        // fill starts unblurred, and the background list selection is cleared.
                        fragment.blurProgress = 0
                        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(
                            fragment.blurProgress.toFloat())
                        fragment.backgroundAdapter?.resetSelect()
                    }
                }

                5 -> {
                    fragment.editorView?.let { editorView ->
                        editorView.layers.forEach {
                            if (it is CImageLayer) {
                                it.bgColor = color
                                // Every CImageLayer gets the color and layerBgColor is set to it
                                // as well; a single refresh after the loop redraws them.
                                fragment.layerBgColor = color
                            }
                        }
                        editorView.refresh()
                    }
                }
            }
        }
    }

}
