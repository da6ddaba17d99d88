/*
 * A draggable ruler that holds one value between minValue and maxValue, always snapped to the 0.1
 * grid, and reports each change to a single listener. Drags become whole-tick steps that go
 * through setValue, which clamps, snaps, publishes and redraws. onDraw then places every tick
 * relative to the current value, so the scale seems to slide under the fixed centre pointer.
 * setCurrentValue takes the same path but marks the change as not from the user.
 */
package com.sysalor.editor.view.crop

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * Horizontal ruler with a fixed centre pointer: dragging slides the scale under it. Values run
 * from minValue to maxValue in steps of 0.1 (one tick); every tenth tick is long.
 */
class RuleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnValueChangedListener {
        fun onValueChanged(value: Float, fromUser: Boolean)
    }

    var minValue = -4.5f
    var maxValue = 4.5f
    private val step = 0.1f
    /**
     * Screen distance per 0.1 step: 12 dp, so at density 2 each tick is 24 px apart.
     */
    private val tickSpacing = 12f * resources.displayMetrics.density

    private var currentValue = 0f
    private var listener: OnValueChangedListener? = null
    /**
     * The finger position already turned into ticks; it moves by whole ticks only, so the leftover
     * part of a drag is kept for the next move.
     */
    private var lastX = 0f

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = resources.displayMetrics.density
    }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener) {
        this.listener = listener
    }

    fun setCurrentValue(value: Float) {
        setValue(value, false)
    }

    private fun setValue(value: Float, fromUser: Boolean) {
        // Snap to the tick grid so listeners get tidy values (e.g. 1.3, not 1.2999).
        val snapped = ((value.coerceIn(minValue, maxValue)) / step).roundToInt() * step
        // Rounding a second time removes float noise from multiplying by step; for example, 7 is
        // clamped to 4.5, becomes 45 ticks, and then exactly 4.5.
        currentValue = (snapped * 10f).roundToInt() / 10f
        listener?.onValueChanged(currentValue, fromUser)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val h = height.toFloat()
        // With the default range this is 90 steps, so 91 ticks are drawn (i from 0 to 90).
        val ticks = ((maxValue - minValue) / step).roundToInt()
        for (i in 0..ticks) {
            val value = minValue + i * step
            // A tick's offset from the pointer is its distance from the current value in ticks;
            // value 0.5 at current 0 with 24 px spacing lands 120 px right of centre.
            val x = cx + (value - currentValue) / step * tickSpacing
            if (x < 0f || x > width) continue
            // Long ticks are counted from minValue, so with the defaults they fall at -4.5, -3.5 …
            // 4.5, not at whole numbers.
            val long = i % 10 == 0
            val tickHeight = if (long) h * 0.5f else h * 0.25f
            canvas.drawLine(x, (h - tickHeight) / 2f, x, (h + tickHeight) / 2f, tickPaint)
        }
        canvas.drawLine(cx, h * 0.15f, cx, h * 0.85f, pointerPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                // Stops a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                // Waits for half a tick; at 24 px spacing a 30 px drag rounds to 1 tick, lowers
                // the value by 0.1, and leaves 6 px pending.
                if (abs(dx) >= tickSpacing / 2f) {
                    // Dragging right moves the scale right, i.e. towards smaller values.
                    val ticksMoved = (dx / tickSpacing).roundToInt()
                    lastX += ticksMoved * tickSpacing
                    setValue(currentValue - ticksMoved * step, true)
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    private fun abs(v: Float) = kotlin.math.abs(v)
}
