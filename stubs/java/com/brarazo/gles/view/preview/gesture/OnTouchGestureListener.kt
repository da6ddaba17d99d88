// Stand-in for the GL image library (com.brarazo.gles, not served): OnTouchGestureListener, on the CPU, for the project's callers.
package com.brarazo.gles.view.preview.gesture

import android.view.MotionEvent
import com.brarazo.gles.view.preview.ImagePreview
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi
import com.sysalor.editor.view.gesture.TouchGestureDetector

/**
 * Default gestures of ImagePreview: one finger pans, a pinch zooms about the fingers, a tap is
 * passed on to onSingleTapConfirmed, and holding a finger down shows the original image until it
 * is lifted.
 */
class OnTouchGestureListener(private val preview: ImagePreview) : TouchGestureDetector.OnTouchGestureListener() {

    override fun onDown(e: MotionEvent?): Boolean = e != null

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        preview.onSingleTapConfirmed()
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
        preview.longPress = true
        preview.refresh()
    }

    override fun onScrollBegin(e: MotionEvent?) {
        preview.scrolling = true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        preview.setTranslation(preview.translationX - distanceX, preview.translationY - distanceY)
        return true
    }

    override fun onScrollEnd(e: MotionEvent?) {
        preview.scrolling = false
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        preview.setScale(
            preview.scale * detector.scaleFactor,
            preview.toX(detector.focusX),
            preview.toY(detector.focusY)
        )
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        preview.scrolling = false
        if (preview.longPress) {
            preview.longPress = false
            preview.refresh()
        }
    }
}
