/*
 * Turns drag and pinch gestures into pan and zoom of a SkyView, keeping per-gesture state in
 * fields. Scrolling sets the translation from the finger's total movement since onDown. Pinching
 * scales about the pinch focus while also following that focus. The end of either gesture calls
 * center(), which animates the view back into range. Touch and long-press flags on the view are
 * set on down or long press and cleared on tap up or on up/cancel, each change followed by a
 * refresh.
 */
package com.sysalor.editor.view.sky.gesture

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.animation.LinearInterpolator

import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi
import com.sysalor.editor.view.gesture.TouchGestureDetector
import com.sysalor.editor.view.sky.SkyView

import kotlin.math.abs

class OnTouchGestureListener(private val skyView: SkyView) : TouchGestureDetector.OnTouchGestureListener() {

    private var touchX: Float = 0f
    private var touchY: Float = 0f
    private var downX: Float = 0f
    private var downY: Float = 0f

    /**
     * Null between onScaleBegin and the first onScale, so the first scale event of a pinch does
     * not translate.
     */
    private var lastFocusX: Float? = null
    private var lastFocusY: Float? = null
    private var mTouchCentreX: Float = 0f
    private var mTouchCentreY: Float = 0f
    private var scrollStartTransX: Float = 0f
    private var scrollStartTransY: Float = 0f
    private var scaleAnimator: ValueAnimator? = null
    private var mScaleAnimTransX: Float = 0f
    private var mScaleAnimTranY: Float = 0f
    private var limitBoundAnimator: ValueAnimator? = null
    /**
     * Start and target Y for limitBoundAnimator, which animates X through its own values and Y by
     * the animated fraction.
     */
    private var mTransAnimOldY: Float = 0f
    private var mTransAnimY: Float = 0f
    /**
     * Sub-pixel focus moves and near-1 scale factors collected in onScale until a larger step
     * applies them.
     */
    private var pendingTransX: Float = 0f
    private var pendingTransY: Float = 0f
    private var pendingScale: Float = 1f

    fun center() {
        // Below 1, the content is zoomed back to scale 1 about the last pinch focus while the
        // translation eases linearly to 0. Otherwise only the translation is adjusted.
        if (skyView.scale < 1) {
            // Each animator is created once and its update listener reads fields, so later calls
            // only refresh those fields and the start and end values.
            if (scaleAnimator == null) {
                scaleAnimator = ValueAnimator()
                scaleAnimator!!.duration = 350
                scaleAnimator!!.interpolator = LinearInterpolator()
                scaleAnimator!!.addUpdateListener { animation ->
                    val scale = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    skyView.setScale(scale, skyView.toX(mTouchCentreX), skyView.toY(mTouchCentreY))
                    skyView.setTranslation(
                        mScaleAnimTransX * (1 - fraction),
                        mScaleAnimTranY * (1 - fraction)
                    )
                }
            }
            // Cancelling first stops a running zoom, so the start translation is captured from the
            // current state.
            scaleAnimator!!.cancel()
            mScaleAnimTransX = skyView.translationX
            mScaleAnimTranY = skyView.translationY
            scaleAnimator!!.setFloatValues(skyView.scale, 1f)
            scaleAnimator!!.start()
        } else {
            var transX = skyView.translationX
            var transY = skyView.translationY
            val scrollTransX = skyView.translationX
            val scrollTransY = skyView.translationY
            val bound = skyView.bound
            val centerWidth = skyView.centerWidth
            val centerHeight = skyView.centerHeight
            // Content no taller than the view is centered vertically. For example, centerHeight
            // 1000 at scale 1.2 gives transY (1000 - 1200)/2 = -100.
            if (bound.height() <= skyView.height) {
                transY = (centerHeight - centerHeight * skyView.scale) / 2
            } else {
                // Taller content showing a gap at the top shifts up by bound.top, and a gap at the
                // bottom shifts it down by that gap. If neither holds, transY keeps the current
                // translation.
                if (bound.top > 0 && bound.bottom >= skyView.height) {
                    transY = scrollTransY - bound.top
                } else if (bound.bottom < skyView.height && bound.top <= 0) {
                    transY = scrollTransY + (skyView.height - bound.bottom)
                }
            }
            // The horizontal rules mirror the vertical ones, using width, left and right.
            if (bound.width() <= skyView.width) {
                transX = (centerWidth - centerWidth * skyView.scale) / 2
            } else {
                if (bound.left > 0 && bound.right >= skyView.width) {
                    transX = scrollTransX - bound.left
                } else if (bound.right < skyView.width && bound.left <= 0) {
                    transX = scrollTransX + (skyView.width - bound.right)
                }
            }

            if (limitBoundAnimator == null) {
                limitBoundAnimator = ValueAnimator()
                limitBoundAnimator!!.setDuration(350)
                limitBoundAnimator!!.interpolator = LinearInterpolator()
                limitBoundAnimator!!.addUpdateListener { animation ->
                    val tx = animation.animatedValue as Float
                    val fraction = animation.animatedFraction
                    skyView.setTranslation(tx, mTransAnimOldY + (mTransAnimY - mTransAnimOldY) * fraction)
                }
            }
            // X runs through the animator's values while Y is interpolated from the two fields set
            // just below, both over the same 350 ms.
            limitBoundAnimator?.setFloatValues(scrollTransX, transX)
            mTransAnimOldY = scrollTransY
            mTransAnimY = transY
            limitBoundAnimator!!.start()
        }
    }

    override fun onDown(e: MotionEvent?): Boolean {
        e?.let {
            skyView.touching = true
            downX = e.x
            touchX = downX
            downY = e.y
            touchY = downY
            // Returning true only for a non-null event claims the gesture.
            return true
        }
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
        super.onLongPress(e)
        if (e != null) {
            skyView.isLongPressed = true
            skyView.refresh()
        }
    }

    override fun onScale(detector: ScaleGestureDetectorApi): Boolean {
        mTouchCentreX = detector.focusX
        mTouchCentreY = detector.focusY

        if (lastFocusX != null && lastFocusY != null) {
            var moveX = mTouchCentreX - lastFocusX!!
            var moveY = mTouchCentreY - lastFocusY!!

            // Small moves are accumulated and applied once they exceed one pixel
            if (abs(moveX) > 1 || abs(moveY) > 1) {
                // For example, focus moves of 0.6, 0.6 and then 1.5 pixels leave the translation
                // unchanged twice, then add 2.7 at once.
                skyView.translationX = skyView.translationX + moveX + pendingTransX
                skyView.translationY = skyView.translationY + moveY + pendingTransY

                pendingTransX = 0f
                pendingTransY = 0f
            } else {
                pendingTransX += moveX
                pendingTransY += moveY
            }
        }

        val scaleFactor = abs(detector.scaleFactor - 1)
        // Scale factors within 0.005 of 1 are multiplied into pendingScale and applied with the
        // next larger factor. For example, 1.004 then 1.01 multiplies the scale by about 1.014.
        if (scaleFactor > 0.005f) {
            val scale = skyView.scale * detector.scaleFactor * pendingScale
            skyView.setScale(scale, skyView.toX(mTouchCentreX), skyView.toY(mTouchCentreY))

            pendingScale = 1f
        } else {
            pendingScale *= detector.scaleFactor;
        }

        lastFocusX = mTouchCentreX
        lastFocusY = mTouchCentreY

        skyView.refresh()

        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetectorApi): Boolean {
        lastFocusX = null
        lastFocusY = null
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetectorApi) {
        center()
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e1 == null || e2 == null) {
            return false
        }
        touchX = e2.x
        touchY = e2.y

        if (!skyView.isEditMode) {
            // The translation is the value saved in onScrollBegin plus the total offset from the
            // onDown point, so it does not drift across events. In edit mode the view is only
            // refreshed.
            skyView.setTranslation(scrollStartTransX + touchX - downX, scrollStartTransY + touchY - downY)
        }
        skyView.refresh()
        return true
    }

    override fun onScrollBegin(e: MotionEvent?) {
        e?.let {
            touchX = e.x
            touchY = e.y
            scrollStartTransX = skyView.translationX
            scrollStartTransY = skyView.translationY
        }

    }

    override fun onScrollEnd(e: MotionEvent?) {
        e?.let {
            touchX = e.x
            touchY = e.y
            // Once the drag ends, the view is animated back inside its bounds.
            center()
        }
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        e?.let {
            touchX = e.x
            touchY = e.y
            skyView.touching = false
            skyView.refresh()
            return true
        }
        return false
    }

    override fun onUpOrCancel(e: MotionEvent) {
        super.onUpOrCancel(e)
        skyView.touching = false
        // Up or cancel always clears both touch flags, ending any long-press state.
        skyView.isLongPressed = false
        skyView.refresh()
    }

}
