/*
 * Shows the theme package description of the frame item at a given position in the group name text
 * view, unless that item has itemType 1.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R

class FrameGroupNameUpdater(private val fragment: ClipboardFragment) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val materialDataItemBean = fragment.photoFrameAdapter?.getItem(position)
        val themePackageDescription = materialDataItemBean?.materialPackageBean?.themePackageDescription
        fragment.photoFrameAdapter?.let {
            val item = it.getItem(position)
            // Items of itemType 1 keep the current label; a missing item or adapter falls through
            // and sets a null text.
            if (item != null && item.itemType == 1) {
                return
            }
        }
        fragment.requireView().findViewById<View>(R.id.tv_frame_group_name).let {
            (it as? AppCompatTextView)?.text = themePackageDescription
        }
    }
}
