/*
 * Shows each string in the list as the text of one row; when the row sits in a Flexbox layout, it
 * also lets the row grow to share the spare space on its line, with a minimum width so short
 * strings still get even, tappable cells.
 */
package com.sysalor.editor.adapter.text

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.google.android.flexbox.FlexboxLayoutManager

class EmoticonsContentAdapter(layoutResId: Int, data: MutableList<String>? = null) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    public override fun convert(helper: BaseViewHolder, item: String) {
        if (helper.itemView.layoutParams is FlexboxLayoutManager.LayoutParams) {
            val layoutParams: FlexboxLayoutManager.LayoutParams =
                helper.itemView.layoutParams as FlexboxLayoutManager.LayoutParams
            layoutParams.flexGrow = 1.0f
            // The flex-grow setting spreads leftover line width across the cells, and the minimum
            // width caps how many cells fit on one line.
            layoutParams.minWidth = context.getResources().getDimension(R.dimen.x253).toInt()
        }
        helper.getView<AppCompatTextView>(R.id.tv_content).setText(item)
    }

    fun getEmojiByUnicode(unicode: Int): String {
        // Turns a code point into its UTF-16 string; code points above 0xFFFF, such as 0x1F600,
        // become two chars, and an invalid code point makes Character.toChars throw.
        return String(Character.toChars(unicode))
    }
}
