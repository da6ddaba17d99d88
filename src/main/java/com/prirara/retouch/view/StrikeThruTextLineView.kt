/*
 * A text view that draws a solid red line across its whole width, at its vertical midpoint. The
 * line is drawn with a paint configured once at construction.
 */
package com.prirara.retouch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

// 在文字中间绘制红色删除线
class StrikeThruTextLineView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    var strikeThruPaint: Paint = Paint()

    init {
        strikeThruPaint.style = Paint.Style.FILL
        strikeThruPaint.isStrikeThruText = true
        strikeThruPaint.strokeWidth = 5f
        strikeThruPaint.color = Color.RED
        strikeThruPaint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()

        // The line is drawn after super.onDraw, so it lies over the text. For a view 100 px tall,
        // it sits at y = 50.
        canvas?.drawLine(0f, height / 2, width, height / 2, strikeThruPaint)
    }
}
