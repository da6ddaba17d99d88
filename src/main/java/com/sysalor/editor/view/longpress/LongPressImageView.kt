/*
 * Image view that fires its listener once on a short tap and, while held past 300 ms, fires it
 * repeatedly on the UI thread. It shows the selected state while pressed.
 */
package com.sysalor.editor.view.longpress

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

class LongPressImageView : AppCompatImageView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @Volatile
    private var press: Boolean = false
    private var lastTimeStamp: Long = 0
    var listener: View.OnClickListener? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isSelected = true
                press = true
                lastTimeStamp = System.currentTimeMillis()
                // While held longer than 300 ms, the click repeats every 50 ms
                Thread(Runnable {
                    // The loop ends once ACTION_UP or ACTION_CANCEL clears press. Before 300 ms have
                    // passed it checks again without sleeping.
                    while (press) {
                        if (System.currentTimeMillis() - lastTimeStamp > 300) {
                            // post moves each click onto the UI thread, since this loop runs on a
                            // background thread.
                            post { listener?.onClick(this) }
                            try {
                                Thread.sleep(50)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }).start()
            }
            MotionEvent.ACTION_UP -> {
                isSelected = false
                // A release within 300 ms of the press counts as one click. After a longer hold
                // the repeats have already fired, so the release adds none.
                if (System.currentTimeMillis() - lastTimeStamp <= 300) {
                    listener?.onClick(this)
                }
                press = false
            }
            MotionEvent.ACTION_CANCEL -> {
                isSelected = false
                // Cancel stops the repeats without firing a click.
                press = false
            }
        }
        // Returning true for every action keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true
    }
}
