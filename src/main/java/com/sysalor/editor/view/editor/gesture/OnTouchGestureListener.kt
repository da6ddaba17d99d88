/*
 * Sends one-finger drags either to the canvas pan or to the selected layer's transform picked by
 * currentMode. changed marks a gesture that altered the layer. onUpOrCancel clears the view's
 * signal and then records one undo step for that gesture.
 */
package com.sysalor.editor.view.editor.gesture

import android.graphics.PointF
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView

/**
 * Default editing: a touch picks the layer and its handle (EditorView.selectLayer sets
 * currentMode), a drag then moves, rotates, zooms, stretches or scales that layer; a drag on no
 * layer pans the canvas. A finished change is recorded as an undo step.
 */
class OnTouchGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private var changed = false

    override fun onDown(e: MotionEvent?): Boolean {
        if (!super.onDown(e) || e == null) return false
        changed = false
        editorView.selectLayer(e)
        editorView.refresh()
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        val end = canvasPoint(e2)
        val layer = editorView.selectedLayer
        // With no layer or no handle picked, the drag pans. distanceX is the last position minus
        // the current one, so subtracting it moves the view with the finger. Without enableZoom
        // nothing moves, but start still follows.
        if (layer == null || editorView.currentMode == EditorView.MODE_IDLE) {
            if (editorView.enableZoom) {
                editorView.setTranslation(editorView.translationX - distanceX, editorView.translationY - distanceY)
            }
            start.set(end)
            return true
        }
        val from = PointF(start.x, start.y)
        val to = PointF(end.x, end.y)
        when (editorView.currentMode) {
            EditorView.MODE_MOVE -> {
                // A step that would leave the allowed area is skipped whole and does not set
                // changed.
                if (editorView.inLimitArea(layer, from, to)) {
                    if (editorView.isAdsorption) {
                        // With adsorption on, approachAnchor supplies the points that are used in
                        // place of from and to.
                        val (s, t) = editorView.approachAnchor(layer, from, to)
                        layer.translate(s, t)
                    } else {
                        layer.translate(from, to)
                    }
                    changed = true
                }
            }
            EditorView.MODE_ROTATE -> {
                layer.rotateAndScale(from, to)
                changed = true
            }
            EditorView.MODE_ZOOM -> {
                layer.scale(from, to)
                changed = true
            }
            EditorView.MODE_STRETCH -> {
                layer.stretch(from, to)
                changed = true
            }
            EditorView.MODE_SCALE_X -> {
                layer.scale(from, to, true)
                changed = true
            }
            EditorView.MODE_SCALE_Y -> {
                layer.scale(from, to, false)
                changed = true
            }
        }
        start.set(end)
        editorView.refresh()
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.clearSignal()
        if (changed) {
            editorView.addStepItem(editorView.layers, true)
            changed = false
        }
        super.onUpOrCancel(e)
    }
}
