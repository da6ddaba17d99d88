/*
 * An EditText that reports Back key releases to an optional BackListener before the input method
 * handles the key.
 */
package com.sysalor.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

class KeyEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var backListener: BackListener? = null

    interface BackListener {
        fun back(textView: TextView)
    }

    /**
     * Only the key-up of Back calls the listener. Because this always returns false, the event
     * still goes on to its normal handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (event.action) {
                KeyEvent.ACTION_UP -> backListener?.back(this)
            }
        }
        return false
    }

    fun setBackListener(listener: BackListener?) {
        backListener = listener
    }
}
