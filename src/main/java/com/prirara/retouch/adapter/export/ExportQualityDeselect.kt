/*
 * Clears the selection on one export quality item and redraws its row only if it was selected.
 */
package com.prirara.retouch.adapter.export

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.export.ExportQuality

private class ExportQualityDeselect(private val adapter: ExportQualityAdapter) :
    (ExportQuality, Int, BaseViewHolder?) -> Unit {
    override fun invoke(item: ExportQuality, position: Int, holder: BaseViewHolder?) {
        if (item.isSelect) {
            item.isSelect = false
            // With a bound holder the row is redrawn at once through convert; without one,
            // notifyItemChanged(position) lets the adapter rebind it later.
            when {
                holder != null -> adapter.convert(holder, item)
                else -> adapter.notifyItemChanged(position)
            }
        }
    }
}
