/*
 * Handles a tap on a background list item: the fragment records the tapped position and closes its
 * color picker, then receives the adapter's item at that position along with the position itself.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

internal class BgItemClickListener(private val fragment: ClipboardFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Stored even when there is no adapter; clickBgItem then receives null.
        fragment.selectBgPosition = position
        fragment.hideColorPicker()
        val bgItemBean = fragment.backgroundAdapter?.getItem(position)
        fragment.clickBgItem(bgItemBean, position)
    }
}
