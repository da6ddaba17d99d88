/*
 * Applies the tapped outline to the layers, marks that item as the single selection in the outline
 * list, then clears any selection in the color fragment.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.util.TouchUtil
import com.sysalor.editor.R

class OutlineItemClickListener(private val fragment: ClipboardFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Taps inside the TouchUtil.isFastClick window of 350 are dropped before any layer update.
        if (TouchUtil.isFastClick(350)) {
            return
        }
        fragment.updateLayersBackBitmap(position)
        fragment.outlineAdapter?.let {
            it.singleSelect(position, fragment.requireView().findViewById<RecyclerView>(R.id.rv_outline))
        }
        fragment.colorFragment?.unSelectAll()
    }
}
