/*
 * Crop frame gestures. onDown uses the touch-down point in canvas coordinates to decide whether
 * the drag resizes the frame, moves it or pans the canvas, and each later one-finger scroll
 * applies that choice.
 */
package com.sysalor.editor.view.editor.gesture

import android.graphics.PointF
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView

/**
 * Crop: a drag on the crop frame's corner handle resizes it, a drag inside moves it; anywhere
 * else the canvas pans.
 */
class OnCropGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private var scaling = false
    private var moving = false

    override fun onDown(e: MotionEvent?): Boolean {
        if (!super.onDown(e) || e == null) return false
        val crop = editorView.cropLayer
        // The handle is tested first, so a point on the handle that is also inside the frame
        // resizes rather than moves the frame.
        scaling = crop?.detectInScaleHandle(start.x, start.y) == true
        moving = !scaling && crop?.detectInLocationRect(start.x, start.y) == true
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        val end = canvasPoint(e2)
        val crop = editorView.cropLayer
        when {
            crop != null && scaling -> crop.scale(PointF(start.x, start.y), PointF(end.x, end.y))
            crop != null && moving -> crop.translate(PointF(start.x, start.y), PointF(end.x, end.y))
            editorView.enableZoom -> editorView.setTranslation(
                editorView.translationX - distanceX,
                editorView.translationY - distanceY
            )
        }
        // start moves to each new point, so scale and translate get only the step since the last
        // event. A move from (100,100) to (104,98) passes those two points.
        start.set(end)
        editorView.refresh()
        return true
    }
}
