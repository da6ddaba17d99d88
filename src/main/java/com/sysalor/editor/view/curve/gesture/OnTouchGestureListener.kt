/*
 * Turns touches on the tone curve view into edits of its point list. A press selects or inserts a
 * point through the view. Each scroll then moves that point by the finger's change since the
 * previous event, keeping inner points between their neighbours and all points inside the frame.
 * Dragging an inner point more than 100 pixels past the frame's top or bottom removes it. The
 * view's touching flag is set on press and scroll, and cleared when the scroll ends or the touch
 * goes up or is cancelled.
 */
package com.sysalor.editor.view.curve.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent

import com.sysalor.editor.view.curve.ToneCurveView
import com.sysalor.editor.view.gesture.TouchGestureDetector

class OnTouchGestureListener(private var toneCurveView: ToneCurveView) : TouchGestureDetector.OnTouchGestureListener() {

    /**
     * Index in the view's point list of the point being dragged, or -1 when none is.
     */
    var selectedIndex = -1
    var currentX: Float = 0f
    var currentY: Float = 0f
    var lastX: Float = 0f
    var lastY: Float = 0f
    var downX: Float = 0f
    var downY: Float = 0f
    /**
     * Minimum horizontal spacing kept between an inner point and each neighbour, read once from
     * the view at construction.
     */
    private val pointGap = toneCurveView.radius * 2

    private val frameRect: RectF = toneCurveView.frameRect

    override fun onDown(e: MotionEvent?): Boolean {
        e?.let {
            toneCurveView.touching = true

            currentX = e.x
            lastX = currentX
            downX = currentX

            currentY = e.y
            lastY = currentY
            downY = currentY

            // select or insert point
            selectedIndex = toneCurveView.selectOrInsert(PointF(currentX, currentY))

            toneCurveView.refresh()
            return true
        }
        return false
    }

    /**
     * Resets the last position so the first scroll step is measured from where the scroll begins.
     */
    override fun onScrollBegin(e: MotionEvent?) {
        e?.let {
            toneCurveView.touching = true

            currentX = e.x
            lastX = currentX

            currentY = e.y
            lastY = currentY

            toneCurveView.refresh()
        }
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        e2?.let {
            toneCurveView.touching = true

            currentX = it.x
            currentY = it.y

            if (selectedIndex == -1) {
                return false
            }

            val selectedPoint = toneCurveView.pointList[selectedIndex]
            // Offsets are taken from the previous event, not from the press, so each call moves
            // the point by only the newest step.
            val offsetX = currentX - lastX
            val offsetY = currentY - lastY

            val newX = selectedPoint.x + offsetX
            val newY = selectedPoint.y + offsetY

            // The first and last points keep their x, and only their y follows the finger.
            if (selectedIndex == toneCurveView.pointList.lastIndex || selectedIndex == 0) {

            } else {
                val leftPoint = toneCurveView.pointList[selectedIndex - 1]
                val rightPoint = toneCurveView.pointList[selectedIndex + 1]

                // Example: neighbours at x 100 and 200 with a gap of 20 allow x from 120 to 180,
                // so a newX of 110 becomes 120.
                if (newX < leftPoint.x + pointGap) {
                    selectedPoint.x = leftPoint.x + pointGap
                } else if (newX > rightPoint.x - pointGap) {
                    selectedPoint.x = rightPoint.x - pointGap
                } else {
                    selectedPoint.x = newX
                }
            }

            if (newY < frameRect.top) {
                selectedPoint.y = frameRect.top

                if (selectedIndex == toneCurveView.pointList.lastIndex || selectedIndex == 0) {

                } else {
                    // Removal is judged by the finger's position, not the clamped point, and never
                    // applies to the endpoints.
                    if (frameRect.top - currentY > 100) {
                        toneCurveView.pointList.remove(selectedPoint)

                        selectedIndex = -1
                    }
                }
            } else if (newY > frameRect.bottom) {
                selectedPoint.y = frameRect.bottom

                if (selectedIndex == toneCurveView.pointList.lastIndex || selectedIndex == 0) {

                } else {
                    if (currentY - frameRect.bottom > 100) {
                        toneCurveView.pointList.remove(selectedPoint)

                        selectedIndex = -1
                    }
                }
            } else {
                selectedPoint.y = newY
            }

            lastX = currentX
            lastY = currentY

            toneCurveView.refresh()
            toneCurveView.changeCurve()

            return true
        }
        return false
    }

    override fun onScrollEnd(e: MotionEvent?) {
        e?.let {
            currentX = e.x
            lastX = currentX

            currentY = e.y
            lastY = currentY

            selectedIndex = -1

            toneCurveView.touching = false

            toneCurveView.refresh()
        }
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        selectedIndex = -1
        toneCurveView.touching = false
    }
}
