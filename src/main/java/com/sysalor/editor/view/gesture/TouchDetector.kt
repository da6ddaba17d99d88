/*
 * Adapts TouchGestureDetector to ITouchDetector, forwarding touch events and the long-press switch
 * to one detector.
 */
package com.sysalor.editor.view.gesture

import android.content.Context
import android.view.MotionEvent

/**
 * ITouchDetector backed by a TouchGestureDetector feeding the given listener.
 */
class TouchDetector(
    context: Context?,
    listener: TouchGestureDetector.OnTouchGestureListener
) : ITouchDetector {

    /**
     * Built once, so scroll and scale state carry across the events of a gesture.
     */
    private val detector = TouchGestureDetector(context, listener)

    fun setIsLongpressEnabled(enabled: Boolean) = detector.setIsLongpressEnabled(enabled)

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
