/*
 * A LinearLayout that inflates layout_export into itself and shows either an icon or a text label.
 * Each constructor reads text, src, textColor and textSize from the ExportItemView styleable and
 * passes them to readAttributes. readAttributes inflates the two child views, applies the text
 * size and ends by calling refreshContent, which picks the visible child. showIcon later changes
 * the shared iconShown flag and runs refreshContent again.
 */
package com.sysalor.common.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.common.R

class ExportItemView : LinearLayout {

    private var text: String?=null
    /**
     * Null only when no TypedArray could be obtained; otherwise 0 means no src attribute was set.
     */
    private var imageResId: Int? = null
    private var textColor: Int?=null

    lateinit var imageView:AppCompatImageView
    lateinit var textView:AppCompatTextView

    private var iconShown = true

    constructor(context: Context?):super(context){

        this.readAttributes(context?.obtainStyledAttributes(0, R.styleable.ExportItemView))
    }

    constructor(context: Context?, attrs: AttributeSet?):super(context, attrs){
        this.readAttributes(context?.obtainStyledAttributes(attrs, R.styleable.ExportItemView, 0, 0))
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr){
        this.readAttributes(context?.obtainStyledAttributes(attrs, R.styleable.ExportItemView, defStyleAttr, 0))
    }

    private fun readAttributes(a: TypedArray?) {

        this.text = a?.getString(R.styleable.ExportItemView_android_text)
        this.imageResId=a?.getResourceId(R.styleable.ExportItemView_android_src,0)//没有默认展示
        this.textColor=a?.getColor(R.styleable.ExportItemView_android_textColor,-0x1)//默认白色
        // Stays null when the attribute is absent so the layout's own text size is kept; hasValue
        // is checked first, so the fallback of 20 is never used.
        val textSize = if (a?.hasValue(R.styleable.ExportItemView_android_textSize) == true)
            a?.getDimensionPixelSize(R.styleable.ExportItemView_android_textSize,20) else null

        // Inflation has to come before the text-size and refreshContent steps, because both use
        // the lateinit views assigned here.
        LayoutInflater.from(context).inflate(R.layout.layout_export,this,true).run {
            this@ExportItemView.imageView=this.findViewById(R.id.iv_export)
            this@ExportItemView.textView=this.findViewById(R.id.tv_edit)
        }
        if (textSize != null)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        a?.recycle()
        this.refreshContent()
    }

    private fun refreshContent() {
        // The icon branch needs icons enabled and a resource id that is either non-zero or
        // unknown; for example, a missing src reads as 0, so the text is shown even while
        // iconShown is true.
        if (iconShown && (this.imageResId == null || this.imageResId != 0)) {
            textView.visibility=View.GONE
            imageView.visibility=View.VISIBLE
            if (this.imageResId != null) {
                imageView.setImageResource(this.imageResId!!)
            }
        } else {
            imageView.visibility=View.GONE
            textView.visibility=View.VISIBLE
            textView.text=text
            if (this.textColor != null)
                textView.setTextColor(textColor!!)
        }
    }

    /**
     * Passing true still shows the text if no src was supplied.
     */
    fun showIcon(showIcon: Boolean) {
        this.iconShown = showIcon
        refreshContent()
    }
}
