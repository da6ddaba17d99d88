/*
 * Enlarges the go button to 1.3 times its size on ACTION_DOWN and restores it on ACTION_UP or
 * ACTION_CANCEL. Returning false in every case leaves the event to the view's normal click
 * handling.
 */
package com.sysalor.editor.fragment.remove

import android.view.MotionEvent
import android.view.View

internal class GoTouchListener(
    private val fragment: RemoveBrushFragment
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (fragment.isTouching()) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            v.scaleX = 1.3f
            v.scaleY = 1.3f
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            v.scaleX = 1f
            v.scaleY = 1f
        }
        return false
    }
}
