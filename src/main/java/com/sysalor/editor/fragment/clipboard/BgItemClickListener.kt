package com.sysalor.editor.fragment.clipboard

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.editor.bean.clipboard.BackgroundItemBean

internal class BgItemClickListener(private val fragment: ClipboardFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Stored even when the item is not a BackgroundItemBean; clickBgItem then receives null.
        fragment.selectBgPosition = position
        fragment.hideColorPicker()
        val bgItemBean = fragment.backgroundAdapter?.getItem(position) as? BackgroundItemBean
        fragment.clickBgItem(bgItemBean, position)
    }
}
