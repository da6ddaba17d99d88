package app.ui.splash

import android.view.MotionEvent
import android.view.View

/**
 * Stateless touch listener that consumes every event; always returns true.
 */
object TouchBlocker : View.OnTouchListener {
    /**
     * Returning true keeps events from the view's own touch handling, so its click listeners never
     * fire.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
