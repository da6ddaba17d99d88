/*
 * Redraws one row in place by rebinding the given holder to its item through the adapter's
 * convert, without notifying the adapter.
 */
package com.prirara.retouch.adapter.export

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.export.ExportQuality

private class ExportQualityRebind(private val adapter: ExportQualityAdapter) : (ExportQuality, BaseViewHolder) -> Unit {
    override fun invoke(item: ExportQuality, viewHolder: BaseViewHolder) {
        adapter.convert(viewHolder, item)
    }
}
