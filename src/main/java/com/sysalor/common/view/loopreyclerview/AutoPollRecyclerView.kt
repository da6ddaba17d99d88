package com.sysalor.common.view.loopreyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that keeps scrolling by itself, a few pixels per frame, between [start] and
 * [stop]. Pair it with an adapter that reports a very large item count to loop endlessly.
 */
class AutoPollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var running = false

    private val pollTask = object : Runnable {
        override fun run() {
            if (running) {
                scrollBy(STEP, STEP)
                postDelayed(this, DELAY_MS)
            }
        }
    }

    /** Starts scrolling; a second call while running does nothing more. */
    fun start() {
        if (running) return
        running = true
        postDelayed(pollTask, DELAY_MS)
    }

    fun stop() {
        running = false
        removeCallbacks(pollTask)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val STEP = 2
        const val DELAY_MS = 16L
    }
}
