/*
 * Binds each export quality option to its list row: the select icon's selected state and the
 * quality text color both follow isSelect, and the second icon is shown only when pro is true. The
 * deselect and rebind helpers in this package call convert again after an item changes, so a row's
 * look comes from its fields alone.
 */
package com.prirara.retouch.adapter.export

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.touchretouch.remove.photoretouch.retouch.R
import app.export.ExportQuality

class ExportQualityAdapter protected constructor() : BaseQuickAdapter<ExportQuality, BaseViewHolder>(R.layout.rv_item_export_quality) {
    public override fun convert(holder: BaseViewHolder, item: ExportQuality) {
        with(holder) {
            getView<AppCompatImageView>(R.id.iv_select).isSelected = item.isSelect
            setVisible(R.id.iv_pro, item.pro)
            // Both branches set a color, white when selected and the common grey otherwise, so a
            // recycled row never keeps the previous item's text color.
            setTextColor(
                R.id.tv_quality, ContextCompat.getColor(
                    context,
                    if (item.isSelect) R.color.color_FFFFFF else com.sysalor.common.R.color.common_color_9B9B9B
                )
            )
            setText(R.id.tv_quality, item.qualityText)
        }
    }
}
