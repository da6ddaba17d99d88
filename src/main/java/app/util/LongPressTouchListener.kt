/*
 * Turns raw touches into a long-press callback. ACTION_DOWN posts longPressAction on mainHandler
 * after longPressTimeout; moving past touchSlop, lifting or cancelling removes it. Returning false
 * leaves every event to other handlers.
 */
package app.util

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class LongPressTouchListener(
    private val target: View,
    private val mainHandler: Handler,
    private val longPressTimeout: Long,
    private val longClickListener: View.OnLongClickListener?
) : View.OnTouchListener {

    private var touchSlop = 50
    private var lastX = 0
    private var lastY = 0

    private val longPressAction = Runnable {
        longClickListener?.onLongClick(target)
    }

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops any action still pending from an earlier press, so at most one is queued.
                mainHandler.removeCallbacks(longPressAction)
                lastX = x
                lastY = y
                mainHandler.postDelayed(longPressAction, longPressTimeout)
            }
            MotionEvent.ACTION_MOVE -> {
                // Distance is measured from the down point, not from the last move; e.g. down at
                // x=100, then a move to x=151 gives 51 > 50 and cancels.
                if (abs(lastX - x) > touchSlop || abs(lastY - y) > touchSlop) {
                    mainHandler.removeCallbacks(longPressAction)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mainHandler.removeCallbacks(longPressAction)
            }
            else -> {}
        }
        return false
    }
}
