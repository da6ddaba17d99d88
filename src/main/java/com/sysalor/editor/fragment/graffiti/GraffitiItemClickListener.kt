package com.sysalor.editor.fragment.graffiti

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * 涂鸦列表点击事件
 */
internal class GraffitiItemClickListener(val fragment: GraffitiFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is null when there is no adapter. clickMaterialAdapterItem must handle that,
        // and it gets the clicked position unchanged.
        val materialDataItem = fragment.graffitiAdapter?.getItem(position)
        fragment.clickMaterialAdapterItem(materialDataItem, position)
    }
}
