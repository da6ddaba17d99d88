package com.sysalor.editor.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A colour swatch: a filled circle in the tint colour inside a ring in the border colour
 * (used to show the selected state of a colour option).
 */
class CircleColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.TRANSPARENT
    }

    fun setTintColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val size = minOf(contentWidth, contentHeight).toFloat()
        if (size <= 0f) return
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        // The ring takes a tenth of the diameter; the fill sits inside it with the same gap.
        val ring = size / 10f
        borderPaint.strokeWidth = ring
        canvas.drawCircle(cx, cy, size / 2f - ring / 2f, borderPaint)
        canvas.drawCircle(cx, cy, size / 2f - ring * 2f, fillPaint)
    }
}
