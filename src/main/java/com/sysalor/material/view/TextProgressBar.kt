package com.sysalor.material.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.sysalor.material.R

/**
 * Download button: a text label over a bar filled to the current progress (0..100). While
 * isLoading is set the bar is not drawn. showIcon toggles the start drawable given in the layout.
 */
class TextProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.material_colorAccent)
    }

    /**
     * The start drawable from the layout, kept so showIcon(true) can put it back.
     */
    private val startIcon: Drawable? = compoundDrawablesRelative[0]

    var progress = 0
        private set

    var isLoading = false
        set(value) {
            field = value
            invalidate()
        }

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun showIcon(show: Boolean) {
        val drawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (show) startIcon else null, drawables[1], drawables[2], drawables[3]
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (!isLoading && progress > 0) {
            canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), progressPaint)
        }
        super.onDraw(canvas)
    }
}
