/*
 * Binds the clipboard background list, where every row type except the separator line shares one
 * material layout. Each bind first sets the row's start and end margins from its adapter position,
 * then, for rows that carry a materialDbBean, loads the thumbnail, title, title background,
 * selection overlay and VIP tag. The rounded corners depend on the item's cornerType and the
 * shared cornerRadius. Selection lives in each item's isSelect flag. select and resetSelect change
 * those flags and then rebind rows, either directly or through notify calls.
 */
package com.sysalor.editor.adapter.clipboard

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.util.ColorUtil
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.material.isVipMaterial

/**
 * Clipboard background list: the image and colour entries, separator lines and background
 * materials (BackgroundItemBean.ITEM_TYPE_*). Only material-type rows (everything but lines) bind
 * an icon, title and selection overlay.
 */
class BackgroundAdapter(list: List<BackgroundItemBean>) :
    BaseMultiItemQuickAdapter<BackgroundItemBean, BaseViewHolder>(list.toMutableList()), LoadMoreModule {

    /**
     * Read on every bind, so a new value only reaches rows that are bound after the change.
     */
    var cornerRadius = 20f

    /**
     * Lines get their own layout; the other four types reuse the material item layout, which is
     * why convert can look up the same view ids for all of them.
     */
    init {
        addItemType(BackgroundItemBean.ITEM_TYPE_LINE, R.layout.e_crop_rv_material_line)
        addItemType(BackgroundItemBean.ITEM_TYPE_MORE, R.layout.e_editor_crop_rv_material_item)
        addItemType(BackgroundItemBean.ITEM_TYPE_ADD_IMAGE, R.layout.e_editor_crop_rv_material_item)
        addItemType(BackgroundItemBean.ITEM_TYPE_COLOR, R.layout.e_editor_crop_rv_material_item)
        addItemType(BackgroundItemBean.ITEM_TYPE_MATERIAL, R.layout.e_editor_crop_rv_material_item)
    }

    override fun convert(holder: BaseViewHolder, item: BackgroundItemBean) {
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        val edge = context.resources.getDimension(R.dimen.x40).toInt()
        val normal = context.resources.getDimension(R.dimen.x3).toInt()
        // Position wins over type: the ends get the wide outer margin, lines elsewhere the x16 gap.
        when (holder.adapterPosition) {
            0 -> {
                layoutParams.marginStart = edge
                layoutParams.marginEnd = normal
            }
            // With a single item, position 0 matches the first branch, so that row gets an x40
            // start margin and an x3 end margin.
            data.size - 1 -> {
                layoutParams.marginStart = normal
                layoutParams.marginEnd = edge
            }
            else -> {
                val margin = if (item.itemType == BackgroundItemBean.ITEM_TYPE_LINE) {
                    context.resources.getDimension(R.dimen.x16).toInt()
                } else {
                    normal
                }
                layoutParams.marginStart = margin
                layoutParams.marginEnd = margin
            }
        }
        // Assigning the params back makes the changed margins take effect for a recycled view.
        holder.itemView.layoutParams = layoutParams

        if (item.itemType == BackgroundItemBean.ITEM_TYPE_LINE) return
        // A row without a materialDbBean keeps only the margins set above.
        val bean = item.materialDbBean ?: return

        // When materialLoadSealed is null, no image load is started for the icon.
        bean.materialLoadSealed?.let {
            loadMaterial(context, it)
                .transform(CenterCrop(), getRoundedCorners(cornerRadius, item.cornerType))
                .into(holder.getView<ImageView>(R.id.iv_icon))
        }
        holder.setText(R.id.tv_title, bean.themeDescription)
            .setTextColor(R.id.tv_title, if (item.isSelect) Color.WHITE else Color.BLACK)
        val accent = ContextCompat.getColor(context, R.color.e_app_accent)
        // A null or empty titleBgColor uses the accent colour; otherwise the text is parsed, with
        // the accent passed as the fallback.
        val titleBgColor = if (bean.titleBgColor.isNullOrEmpty()) {
            accent
        } else {
            ColorUtil.parseColor(bean.titleBgColor, accent)
        }
        holder.setTextViewBackgroundDrawable(R.id.tv_title_bg, titleBgColor, item.cornerType, cornerRadius)
        holder.setBackgroundDrawable(
            R.id.cl_status,
            ContextCompat.getColor(context, R.color.e_color_A6000000),
            item.cornerType,
            cornerRadius
        )
        // The download icon and progress bar are always hidden here. The VIP tag shows only for
        // material rows whose bean is a VIP material.
        holder.setVisible(R.id.cl_status, item.isSelect)
            .setVisible(R.id.iv_download, false)
            .setVisible(R.id.progress_bar, false)
            .setVisible(
                R.id.iv_vip_tag,
                item.itemType == BackgroundItemBean.ITEM_TYPE_MATERIAL && bean.isVipMaterial()
            )
    }

    /**
     * Marks the item at position selected and clears every other one; rows on screen are rebound in
     * place, the others through notifyItemChanged.
     */
    fun select(position: Int, recyclerView: RecyclerView) {
        // The first lambda rebinds the chosen row. The second runs for the other items and clears
        // only those still selected, rebinding an on-screen holder or notifying the index.
        select(recyclerView, position, BackgroundItemSelector, { item, holder ->
            convert(holder, item)
        }, { item, index, holder ->
            if (item.isSelect) {
                item.isSelect = false
                if (holder != null) {
                    convert(holder, item)
                } else {
                    notifyItemChanged(index)
                }
            }
        })
    }

    /**
     * Clears every selection and redraws the whole list.
     */
    fun resetSelect() {
        data.forEach { it.isSelect = false }
        // Rebinding every row also reapplies each row's position-based margins.
        notifyDataSetChanged()
    }
}
