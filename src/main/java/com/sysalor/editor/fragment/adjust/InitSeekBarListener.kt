/*
 * Turns user drags on a seek bar into image adjustments for whichever adjust function the fragment
 * has selected. The integer progress is scaled into that function's range. The result is written
 * both to the fragment's adjustParams and to a field of one of its GL filters, and then the
 * GLImageView is asked to render again. Every update runs as a coroutine started with the
 * fragment's launch on one shared single-thread dispatcher. The touch start and stop callbacks do
 * nothing.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.brarazo.gles.GLImageView
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * The listener reads selectedFunIndex on every event, so after the fragment switches functions,
 * later drags write to the newly selected parameter.
 */
class InitSeekBarListener(val adjustFragment: AdjustFragment) : GreatSeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(
        greatSeekBar: GreatSeekBar?,
        progress: Int,
        isUser: Boolean
    ) {
        // Progress set from code returns here, so it writes no params and triggers no render.
        if (!isUser) {
            return
        }

        // A null adapter falls back to type 0, which matches no branch, so nothing changes.
        val item = adjustFragment.funAdapter?.getItem(adjustFragment.selectedFunIndex)
        // item types of the selected adjust function
        when (item?.itemType ?: 0) {
            1 -> {
                // Each branch writes the same value to adjustParams and to a filter field, which
                // keeps the stored params equal to what is drawn. A null adjustParams only skips
                // the stored copy, not the filter update.
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.auto = value
                    adjustFragment.autoFilter.mix = value
                    // The view is looked up on each update. If the fragment has no view, the safe
                    // calls skip the render, but the filter still keeps the new value.
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            4 -> {
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.fade = value
                    adjustFragment.multipleFilter.fade = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            5 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Example: progress 100 gives exposure 1.5, and progress 50 gives 0.75.
                    val value = progress / 100f * 1.5f
                    adjustFragment.adjustParams?.exposure = value
                    adjustFragment.multipleFilter.exposure = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            6 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Example: progress 100 gives brightness 0.2.
                    val value = progress / 100f * 0.2f
                    adjustFragment.adjustParams?.brightness = value
                    adjustFragment.multipleFilter.brightness = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            7 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Contrast is offset by 1, so progress 0 gives 1.0 and progress 50 gives 1.5.
                    val value = progress / 100f + 1f
                    adjustFragment.adjustParams?.contrast = value
                    adjustFragment.multipleFilter.contrast = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            8 -> {
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.highlight = value
                    adjustFragment.multipleFilter.highlights = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            9 -> {
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.shadow = value
                    adjustFragment.multipleFilter.shadows = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            10 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Example: progress 0 gives warmth 5000, progress 100 gives 6000, and progress
                    // -100 gives 4000.
                    val value = (progress / 100f + 5f) * 1000f
                    adjustFragment.adjustParams?.warmth = value
                    adjustFragment.multipleFilter.temperature = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            11 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Tint takes the raw progress with no scaling.
                    val value = progress.toFloat()
                    adjustFragment.adjustParams?.tint = value
                    adjustFragment.multipleFilter.tint = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            12 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Example: progress 100 gives hue 180.
                    val value = progress * 1.8f
                    adjustFragment.adjustParams?.hue = value
                    adjustFragment.multipleFilter.hue = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            13 -> {
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.vibrance = value
                    adjustFragment.multipleFilter.vibrance = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            14 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Like contrast, progress 0 gives saturation 1.0.
                    val value = progress / 100f + 1f
                    adjustFragment.adjustParams?.saturation = value
                    adjustFragment.multipleFilter.saturation = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            15 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // The mapping is inverted, so a larger progress moves vignetteStart lower.
                    // Example: progress 0 gives 0.75, 50 gives 0.375, and 100 gives 0.
                    val value = 0.75f - progress / 100f * 0.75f
                    adjustFragment.adjustParams?.vignette = value
                    adjustFragment.multipleFilter.vignetteStart = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            16 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Example: progress 100 gives sharpness 4.
                    val value = progress / 100f * 4f
                    adjustFragment.adjustParams?.sharpen = value
                    adjustFragment.multipleFilter.sharpness = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            17 -> {
                adjustFragment.launch(adjustDispatcher) {
                    val value = progress / 100f
                    adjustFragment.adjustParams?.grain = value
                    // The grain setting is stored in the filter's size field.
                    adjustFragment.multipleFilter.size = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            18 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // This equals progress / 200 + 1. Example: progress 0 gives gamma 1.0, 100
                    // gives 1.5, and -100 gives 0.5.
                    val value = (progress / 100f + 1f) / 2f + 0.5f
                    adjustFragment.adjustParams?.structure = value
                    adjustFragment.multipleFilter.gamma = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
            19 -> {
                adjustFragment.launch(adjustDispatcher) {
                    // Depth goes to the emboss filter, not the multiple filter. Example: progress
                    // 100 gives intensity 0.8.
                    val value = progress / 100f * 0.8f
                    adjustFragment.adjustParams?.depth = value
                    adjustFragment.embossFilter.intensity = value
                    adjustFragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
                }
            }
        }
    }

    /**
     * Values are applied while dragging in onProgressChanged, so nothing is needed when a touch
     * starts or ends.
     */
    override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {}

    override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {}

    /**
     * The dispatcher lives in the companion object, so all instances of this listener share its
     * one thread.
     */
    companion object {
        // One thread runs the updates in the order the progress events arrive.
        private val adjustDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
