/*
 * Colour picker gestures for the editor: a touch, a one-finger drag or a tap moves the picker to
 * the finger, updates the picked colour and redraws.
 */
package com.sysalor.editor.view.editor.gesture

import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView

/**
 * Colour picking: the picker follows the finger and reports the colour under it.
 */
class OnColorGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private fun follow(e: MotionEvent) {
        // The raw event coordinates are stored without canvas conversion.
        editorView.touchX = e.x
        editorView.touchY = e.y
        editorView.updateColor()
        editorView.refresh()
    }

    override fun onDown(e: MotionEvent?): Boolean {
        // super.onDown sets touching and the start point first; if it returns false, nothing else
        // happens.
        if (!super.onDown(e) || e == null) return false
        follow(e)
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        follow(e2)
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (e == null) return false
        follow(e)
        return true
    }
}
