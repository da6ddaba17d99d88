/*
 * Lets DiffUtil match fonts by themeId and treat a matched pair as unchanged when their selection
 * flags agree, so only a selection change rebinds a row; two null materialDbBeans count as equal.
 */
package com.sysalor.editor.adapter.text

import androidx.recyclerview.widget.DiffUtil
import com.sysalor.editor.bean.FontListItemBean

class TypefaceDiffUtilCallBack : DiffUtil.ItemCallback<FontListItemBean>() {
    override fun areItemsTheSame(oldItem: FontListItemBean, newItem: FontListItemBean): Boolean {
        return oldItem.themeId == newItem.themeId
    }

    override fun areContentsTheSame(oldItem: FontListItemBean, newItem: FontListItemBean): Boolean {
        return oldItem.materialDbBean?.isSelect == newItem.materialDbBean?.isSelect
    }
}
