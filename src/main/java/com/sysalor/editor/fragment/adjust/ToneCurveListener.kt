/*
 * Applies an edited tone curve for one channel to the preview. Because it is a function of (Int,
 * Array<PointF>), it can be passed wherever such a callback is expected. Each call launches a
 * Main-dispatcher coroutine that records the points in curveParams, pushes them into the
 * fragment's tone-curve filter and asks the GL view to redraw.
 */
package com.sysalor.editor.fragment.adjust

import android.graphics.PointF
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.params.curve.CurveParams
import com.brarazo.gles.GLImageView
import kotlinx.coroutines.Dispatchers

class ToneCurveListener(
    private val fragment: AdjustFragment,
    private val curveParams: CurveParams?
) : (Int, Array<PointF>) -> Unit {
    override fun invoke(channel: Int, points: Array<PointF>) {
        fragment.launch(Dispatchers.Main) {
            // channel: 0 = composite, 1 = red, 2 = green, 3 = blue
            when (channel) {
                0 -> {
                    // With a null curveParams, the points still reach the filter but are not
                    // recorded.
                    curveParams?.compositePoints = points
                    fragment.toneCurveFilter.setRgbCompositeControlPoints(points)
                }
                1 -> {
                    curveParams?.redPoints = points
                    fragment.toneCurveFilter.setRedControlPoints(points)
                }
                2 -> {
                    curveParams?.greenPoints = points
                    fragment.toneCurveFilter.setGreenControlPoints(points)
                }
                3 -> {
                    curveParams?.bluePoints = points
                    fragment.toneCurveFilter.setBlueControlPoints(points)
                }
            }
            // This runs for every channel value, including ones outside 0 to 3 that changed
            // nothing.
            fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
        }
    }
}
