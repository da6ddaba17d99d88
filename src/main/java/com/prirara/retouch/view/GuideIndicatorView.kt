package com.prirara.retouch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Row of page dots for the guide screens; the dot at the selected index is drawn opaque, the
 * others faded.
 */
class GuideIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Number of dots: one per guide step. */
    private val count = 6

    private var selectedIndex = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) return
        val radius = height / 2f
        val step = width.toFloat() / count
        for (i in 0 until count) {
            paint.alpha = if (i == selectedIndex) 255 else 90
            canvas.drawCircle(step * i + step / 2f, height / 2f, radius.coerceAtMost(step / 2f), paint)
        }
    }
}
