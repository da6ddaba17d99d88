/*
 * Binds outline style options into a list with three item types: line separators, fill entries and
 * a none entry, the last two sharing one layout. convert first sets margins from the row's
 * position and type, then binds the image, title and selection overlay by type, rounding drawables
 * with cornerRadius and each item's cornerType. singleSelect hands lambdas that set, clear and
 * rebind isSelect to the shared select helper. unSelectAll clears the flags directly and notifies
 * only the rows it changed.
 */
package com.sysalor.editor.adapter.clipboard

import android.graphics.Color
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.OutlineItemBean
import com.sysalor.editor.extension.covertColor

import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class OutlineAdapter(list: MutableList<OutlineItemBean>?,
) :  BaseMultiItemQuickAdapter<OutlineItemBean, BaseViewHolder>(list),
    LoadMoreModule {
    /**
     * 默认圆角值
     */
    var cornerRadius = 20f
    /**
     * FILL and NONE map to the same layout, so both bind the same view ids; ITEM_LINE has its own
     * layout, and convert only sets its margins.
     */
    init {
        addItemType(OutlineItemBean.ITEM_LINE, R.layout.e_crop_rv_material_line)
        addItemType(OutlineItemBean.ITEM_FILL, R.layout.e_crop_rv_material_item_font_center)
        addItemType(OutlineItemBean.ITEM_NONE, R.layout.e_crop_rv_material_item_font_center)
    }

    public override fun convert(holder: BaseViewHolder, item: OutlineItemBean) {
        // Rows at either end of the list get the wide x60 outer margin, and interior rows the
        // narrow x3.
        val paddingStart = context.resources.getDimension(R.dimen.x60).toInt()
        val padding_normal = context.resources.getDimension(R.dimen.x3).toInt()
        // Position checks run before the type check, so a line item at either end gets edge
        // margins, not the x16 line spacing. In a one-item list the first-position branch wins.
        when {
            holder.adapterPosition == 0 -> {
                holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = paddingStart
                    marginEnd = padding_normal
                }
            }
            holder.adapterPosition == data.size - 1 -> {
                holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginEnd = paddingStart
                    marginStart = padding_normal
                }
            }
            item.itemType == OutlineItemBean.ITEM_LINE -> {
                val paddingNewSmall = context.resources.getDimension(R.dimen.x16).toInt()
                holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = paddingNewSmall
                    marginEnd = paddingNewSmall
                }
            }
            else -> {
                holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = padding_normal
                    marginEnd = padding_normal
                }
            }
        }
        when (item.itemType) {
            // Line items need no content binding beyond the margins set above.
            OutlineItemBean.ITEM_LINE -> {

            }
            OutlineItemBean.ITEM_NONE -> {
                // The icon shows one of two drawables depending on selection, center-cropped and
                // then rounded with cornerRadius on the corners named by cornerType.
                Glide.with(context)
                    .load(
                        if (item.isSelect) {
                            R.drawable.e_filter_original_y
                        } else {
                            R.drawable.e_filter_original_n
                        })
                    .transform(CenterCrop(), getRoundedCorners(cornerRadius, item.cornerType))
                    .into(holder.getView<ImageView>(R.id.iv_icon))
                holder
                    .setText(R.id.tv_title, item.iconName)
                    .getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isSelect
                // The title text is white while selected, which is when the overlay below is
                // visible, and black otherwise.
                holder.setTextColor(R.id.tv_title, if(!item.isSelect){ Color.BLACK }else Color.WHITE)

                holder.setTextViewBackgroundDrawable(
                    R.id.tv_title_bg,
                    item.defaultColor,
                    item.cornerType,
                    cornerRadius
                )

                // The cl_status overlay uses the same corner shape as the title background and is
                // visible only for the selected item.
                holder.setBackgroundDrawable(R.id.cl_status, context.covertColor(R.color.e_color_A6000000), item.cornerType, cornerRadius)
                holder.setVisible(R.id.cl_status, item.isSelect)
            }
            else -> {
                // Fill entries, and any other type that reaches this branch, load the item's
                // preview resource with the same crop and rounding.
                Glide.with(context)
                    .load(item.previewResId)
                    .transform(CenterCrop(), getRoundedCorners(cornerRadius, item.cornerType))
                    .into(holder.getView<ImageView>(R.id.iv_icon))
                // Reduces a side to its top corner for the icon background and overlay: LEFT
                // becomes TOP_LEFT, RIGHT becomes TOP_RIGHT, ALL stays ALL, and any other value
                // gets no rounding. For example, a LEFT item has its icon background rounded only
                // at the top-left, while its title background keeps the full LEFT shape.
                val roundType = when(item.cornerType){
                    CornerType.ALL -> CornerType.ALL
                    CornerType.LEFT -> CornerType.TOP_LEFT
                    CornerType.RIGHT -> CornerType.TOP_RIGHT
                    else -> CornerType.NONE
                }
                holder.setBackgroundDrawable(R.id.iv_icon, item.defaultColor, roundType, cornerRadius)
                holder.setText(R.id.tv_title, item.iconName)
                // Unlike the none entry, the title background here uses a fixed color;
                // item.defaultColor fills the icon background instead.
                holder.setTextViewBackgroundDrawable(
                    R.id.tv_title_bg,
                    context.covertColor(R.color.e_color_9882EF),
                    item.cornerType,
                    cornerRadius
                )
                holder.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isSelect
                holder.setTextColor(R.id.tv_title, if(!item.isSelect){ Color.BLACK }else Color.WHITE)


                holder.setBackgroundDrawable(R.id.cl_status, context.covertColor(R.color.e_color_A6000000), roundType, cornerRadius)
                holder.setVisible(R.id.cl_status, item.isSelect)
            }
        }
    }


    fun singleSelect(position: Int, recyclerView: RecyclerView){
        // The lambdas set isSelect on the bean at position and rebind it. They also clear any
        // other selected bean, calling convert on its holder when one is passed and
        // notifyItemChanged on its index otherwise.
        select<OutlineItemBean>(recyclerView,
            position,
            {
                it.isSelect = true
            },
            { bean, viewHolder ->
                convert(viewHolder, bean)
            },
            { selectedItem, index, selectedViewHolder ->
                if (selectedItem.isSelect) {
                    selectedItem.isSelect = false
                    if (selectedViewHolder != null) {
                        convert(selectedViewHolder, selectedItem)
                    } else {
                        notifyItemChanged(index)
                    }
                }
            }
        )
    }
    fun unSelectAll() {
        // Only beans that were selected are cleared and notified, so unselected rows are not
        // rebound.
        data.forEachIndexed { index, clipboardFunBean ->
            if (clipboardFunBean.isSelect) {
                clipboardFunBean.isSelect = false
                notifyItemChanged(index)
            }
        }
    }
}
