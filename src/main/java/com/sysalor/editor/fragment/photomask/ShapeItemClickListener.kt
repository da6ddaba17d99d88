/*
 * Stores the tapped position as selectShapePosition, then passes the item and the position to
 * clickShapeAdapterItem. The item is null when the fragment has no shape adapter.
 */
package com.sysalor.editor.fragment.photomask

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class ShapeItemClickListener (private val fragment: PhotoMaskFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, `position`: Int) {
        val item = fragment.shapeAdapter?.getItem(`position`)
        fragment.selectShapePosition = `position`
        fragment.clickShapeAdapterItem(item, `position`)
    }
}
