package com.sysalor.common.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard, and tells listeners when it opens or closes. The keyboard
 * counts as open when the visible part of the window is more than a quarter of the screen
 * shorter than the window's root view.
 */
class KeyboardUtil {

    interface IKeyBoardVisibleListener {
        /** height is the keyboard's height in pixels (0 when it closes). */
        fun onSoftKeyBoardVisible(visible: Boolean, height: Int)
    }

    private var lastVisible = false

    fun showSoftKeyboard(editText: EditText, context: Context) {
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard opened for the activity's focused view (or its window). */
    fun hideSoftKeyboard(activity: Activity) {
        val view: View = activity.currentFocus ?: activity.window.decorView
        hide(activity, view)
    }

    fun hideSoftKeyboard(activity: Activity, editText: EditText) {
        editText.clearFocus()
        hide(activity, editText)
    }

    private fun hide(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The listener is called on each change of the keyboard's state (not on every layout), for as
     * long as the activity's window lives.
     */
    fun addOnSoftKeyBoardVisibleListener(activity: Activity, listener: IKeyBoardVisibleListener) {
        val decorView = activity.window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            val rootHeight = decorView.rootView.height
            val keyboardHeight = rootHeight - rect.bottom
            val visible = keyboardHeight > rootHeight / 4
            if (visible != lastVisible) {
                lastVisible = visible
                listener.onSoftKeyBoardVisible(visible, if (visible) keyboardHeight else 0)
            }
        })
    }
}
