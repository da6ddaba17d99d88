/*
 * Handles taps on photo frame items by recording the tapped position on the fragment and passing
 * the adapter item, which may be null, to clickPhotoFrameItem.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class FrameItemClickListener(private val fragment: ClipboardFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = fragment.photoFrameAdapter?.getItem(position)
        fragment.selectPhotoFramePosition = position
        fragment.clickPhotoFrameItem(item, position)
    }
}
