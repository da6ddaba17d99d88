package com.sysalor.editor.view.editor.gesture

import android.graphics.PointF
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi
import com.sysalor.editor.view.gesture.TouchGestureDetector

/**
 * Shared part of the editor's gesture listeners: two fingers pan and zoom the canvas (when
 * enableZoom is on), touching is kept up to date and the up/cancel and long press listeners of the
 * view are called. Subclasses get the last and current touch point in canvas coordinates.
 */
open class EditorGestureListener(protected val editorView: EditorView) :
    TouchGestureDetector.OnTouchGestureListener() {

    /** Last touch point in canvas coordinates. */
    protected val start = PointF()
    private var lastFocusX: Float? = null
    private var lastFocusY: Float? = null

    protected fun canvasPoint(e: MotionEvent): PointF = PointF(editorView.toX(e.x), editorView.toY(e.y))

    override fun onDown(e: MotionEvent?): Boolean {
        if (e == null) return false
        editorView.touching = true
        editorView.mTouchDownX = e.x
        editorView.mTouchDownY = e.y
        editorView.mLastTouchX = e.x
        editorView.mLastTouchY = e.y
        start.set(editorView.toX(e.x), editorView.toY(e.y))
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
        editorView.onLongPressListener?.invoke()
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        lastFocusX = null
        lastFocusY = null
        return editorView.enableZoom
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        if (!editorView.enableZoom) return false
        val focusX = detector.focusX
        val focusY = detector.focusY
        val lastX = lastFocusX
        val lastY = lastFocusY
        if (lastX != null && lastY != null) {
            editorView.setTranslation(
                editorView.translationX + focusX - lastX,
                editorView.translationY + focusY - lastY
            )
        }
        editorView.setScale(editorView.scale * detector.scaleFactor, editorView.toX(focusX), editorView.toY(focusY))
        lastFocusX = focusX
        lastFocusY = focusY
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        // Zoomed out below the fitted size, the canvas goes back to it.
        if (editorView.scale < 1f) {
            editorView.fitCenter()
        }
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        editorView.touching = false
        editorView.onUpOrCancelListener?.invoke()
        editorView.refresh()
    }
}
