package com.sysalor.editor.view.gesture

import android.view.MotionEvent

/**
 * Receives a view's touch events and turns them into gestures.
 */
interface ITouchDetector {
    fun onTouchEvent(event: MotionEvent): Boolean
}
