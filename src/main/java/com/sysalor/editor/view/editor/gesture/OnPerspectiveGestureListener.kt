/*
 * Turns one-finger drags into perspective or move edits of the layer picked on press. onDown
 * resets changed and lets the view pick the layer. onScroll applies each step by currentMode, and
 * onUpOrCancel records one undo step if anything changed.
 */
package com.sysalor.editor.view.editor.gesture

import android.graphics.PointF
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView

/**
 * Perspective editing: a drag on a corner of the selected layer's quadrilateral moves that
 * corner, a drag inside it moves the layer (EditorView.selectPerspectiveLayer decides which).
 */
class OnPerspectiveGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private var changed = false

    override fun onDown(e: MotionEvent?): Boolean {
        if (!super.onDown(e) || e == null) return false
        changed = false
        editorView.selectPerspectiveLayer(e)
        editorView.refresh()
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        val layer = editorView.selectedLayer ?: return false
        val end = canvasPoint(e2)
        // These are copies because MaskedImageLayer.changePerspective rotates the points it gets
        // in place, which would otherwise alter start.
        val from = PointF(start.x, start.y)
        val to = PointF(end.x, end.y)
        when (editorView.currentMode) {
            EditorView.MODE_PERSPECTIVE -> {
                layer.changePerspective(from, to)
                changed = true
            }
            EditorView.MODE_MOVE -> {
                if (editorView.inLimitArea(layer, from, to)) {
                    layer.translate(from, to)
                    changed = true
                }
            }
        }
        // Other modes change nothing, yet start still follows the finger.
        start.set(end)
        editorView.refresh()
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        if (changed) {
            editorView.addStepItem(editorView.layers, true)
            changed = false
        }
        super.onUpOrCancel(e)
    }
}
