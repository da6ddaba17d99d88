package com.sysalor.editor.view.ptu.gesture

import android.view.MotionEvent
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi
import com.sysalor.editor.view.gesture.TouchGestureDetector
import ptu.sticker.PtuStickerView
import kotlin.math.abs

/**
 * Gestures of the P-tu sticker frame: a drag at the bottom-right corner resizes the frame, a
 * tap at the top-right corner (its delete icon) deletes the sticker, a drag inside moves it and
 * anything else pans; a pinch zooms. A finished move or resize is saved as an undo step, and its
 * mode stays for the screen's arrow keys (PSActivity: 1 moves, 2 resizes).
 */
class OnTouchGestureListener(private val view: PtuStickerView) : TouchGestureDetector.OnTouchGestureListener() {

    private companion object {
        // Same values as PtuStickerView's modes and PSActivity's arrow keys.
        const val NONE = 0
        const val OPERATION = 1
        const val MOVE = 2
    }

    private fun nearCorner(x: Float, y: Float, cx: Float, cy: Float): Boolean {
        val tolerance = DimenUtil.dp2px(view.context, 20) / view.allScale
        return abs(x - cx) <= tolerance && abs(y - cy) <= tolerance
    }

    override fun onDown(e: MotionEvent?): Boolean {
        if (e == null) return false
        view.touching = true
        view.touchingLiveData.value = true
        view.touchX = e.x
        view.touchY = e.y
        val x = view.toLocalX(e.x)
        val y = view.toLocalY(e.y)
        val rect = view.stickerRect
        view.currentMode = when {
            nearCorner(x, y, rect.right, rect.bottom) -> MOVE
            rect.contains(x, y) -> OPERATION
            else -> NONE
        }
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (e == null) return false
        val x = view.toLocalX(e.x)
        val y = view.toLocalY(e.y)
        if (view.sticker != null && nearCorner(x, y, view.stickerRect.right, view.stickerRect.top)) {
            view.sticker = null
            view.refresh()
            view.onStickerDeleteListener?.invoke()
            return true
        }
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        view.touchX = e2.x
        view.touchY = e2.y
        val dx = -distanceX / view.allScale
        val dy = -distanceY / view.allScale
        when (view.currentMode) {
            OPERATION -> view.moveSticker(dx, dy)
            MOVE -> view.scaleSticker(dx, dy)
            else -> view.setTranslation(view.translationX - distanceX, view.translationY - distanceY)
        }
        return true
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        view.zoomAt(view.scale * detector.scaleFactor, view.toLocalX(detector.focusX), view.toLocalY(detector.focusY))
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        if (view.currentMode != NONE) {
            view.saveSticker()
        }
        view.touching = false
        view.touchingLiveData.value = false
        view.refresh()
    }
}
