/*
 * Shows a list of fonts, each either as a preview image or as its theme name drawn in that font,
 * with a highlighted background for the selected entry and a badge picked by showVipByAdLock.
 * Selection is kept on each item's materialDbBean.isSelect, which singleSelect sets and clears and
 * convert reads back.
 */
package com.sysalor.editor.adapter.text

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.common.bean.loadTypeface
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.material.showVipByAdLock

class TypefaceAdapter(list: MutableList<FontListItemBean>?) :
    BaseQuickAdapter<FontListItemBean, BaseViewHolder>(R.layout.e_editor_rv_item_font_typeface, list) {
    override fun convert(helper: BaseViewHolder, item: FontListItemBean) {
        // showIconSealed wins when both are set; when both are null neither branch runs and the
        // two views keep the visibility from their last binding.
        if (item.showIconSealed != null) {
            helper.getView<View>(R.id.tv_typeface_name).visibility = View.GONE
            val imageView = helper.getView<AppCompatImageView>(R.id.iv_typeface)
            imageView.isVisible = true
            loadMaterial(context, item.showIconSealed!!).into(imageView)
        } else if (item.typefaceSealed != null) {
            helper.getView<View>(R.id.iv_typeface).visibility = View.GONE
            helper.getView<View>(R.id.tv_typeface_name).visibility = View.VISIBLE
            helper.setText(R.id.tv_typeface_name, item.materialDbBean?.themeName)
            val typeface = loadTypeface(context, item.typefaceSealed!!)
            // If loadTypeface returns null, the text view keeps whatever typeface it already had.
            if (typeface != null) {
                helper.getView<AppCompatTextView>(R.id.tv_typeface_name).typeface = typeface
            }
        }
        // A color of 0 is fully transparent, so unselected rows and rows without a materialDbBean
        // show no background.
        helper.itemView.setBackgroundColor(
            if (item.materialDbBean?.isSelect == true) {
                Color.parseColor("#404A4A4A")
            } else {
                0
            }
        )
        // The callbacks hide the tag, show the play-video badge or show the select badge; with a
        // null materialDbBean none runs and the tag stays as last bound.
        item.materialDbBean?.showVipByAdLock({
            helper.setVisible(R.id.iv_vip_tag, false)
        }, {
            helper.setVisible(R.id.iv_vip_tag, true).setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_play_video)
        }, {
            helper.setVisible(R.id.iv_vip_tag, true).setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_select)
        })
    }

    /**
     * Takes the RecyclerView first, the reverse of TextFunAdapter.singleSelect, and its third
     * callback clears isSelect without first checking it.
     */
    fun singleSelect(rv: RecyclerView, position: Int) {
        select(rv,
            position,
            {
                it.materialDbBean?.isSelect = true
            },
            { fontListItemBean, viewHolder ->
                convert(viewHolder, fontListItemBean)
            },
            { fontListItemBean, index, viewHolder ->
                fontListItemBean.materialDbBean?.isSelect = false
                viewHolder?.let {
                    convert(viewHolder, fontListItemBean)
                } ?: notifyItemChanged(index)
            }
        )
    }
}
