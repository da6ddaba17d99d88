/*
 * Handles taps on the function menu by position. Position 0 toggles the color picker panel and the
 * adapter selection. Position 1 switches to mode 3 and loads patterns on demand. Position 2
 * switches to mode 2 and calls reverse(). Any other position does nothing.
 */
package com.sysalor.editor.fragment.photomask

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.editor.R

class FunItemClickListener (private val fragment: PhotoMaskFragment): OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, `position`: Int) {
        when (`position`) {
            // A selected item hides the picker and is unselected. An unselected item shows the
            // picker and is selected against the menu RecyclerView. A null item changes nothing.
            0 -> {
                val item = fragment.photoMaskFunAdapter?.getItem(`position`)
                if (item != null) {
                    if (item.isSelect) {
                        fragment.requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).visibility = View.GONE
                        fragment.photoMaskFunAdapter?.unSelect(`position`)
                    } else {
                        fragment.requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).visibility = View.VISIBLE
                        fragment.photoMaskFunAdapter?.select(`position`, fragment.requireView().findViewById<RecyclerView>(R.id.photo_mask_menu_recycler_view))
                    }
                }
            }
            1 -> {
                fragment.switchMode(3)
                // Load when the list is empty or only holds a single item of type 1
                if (fragment.patternAdapter?.data.isNullOrEmpty() || (fragment.patternAdapter?.data?.size == 1 && fragment.patternAdapter?.data?.get(0)?.itemType == 1)) {
                    // Loading starts from the fragment's current patternPage, not from a reset
                    // page.
                    fragment.loadPatterns(fragment.patternPage)
                }
            }
            2 -> {
                fragment.switchMode(2)
                fragment.reverse()
            }
        }
    }
}
