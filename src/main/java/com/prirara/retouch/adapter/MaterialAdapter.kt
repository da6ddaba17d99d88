/*
 * Binds material items in a RecyclerView. convert sets each row's start and end margins from its
 * position and type. For items of type 2 only, it also loads the thumbnail with Glide, rounds
 * corners by the item's cornerType ordinal (left and right swapped under RTL), and paints the
 * selection, download and title states. selectItem and unSelectAll change isSelected on the shared
 * data list, then rebind each row through convert, so convert is the one place where selection
 * state becomes view state.
 */
package com.prirara.retouch.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.bean.loadMaterial
import com.sysalor.common.util.AppUtil
import com.prirara.retouch.bean.BaseMaterial
import com.touchretouch.remove.photoretouch.retouch.R
import com.chad.library.adapter.base.module.LoadMoreModule
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 处理 官方素材的缩略图 使用 center crop
 * 处理 第一个which 左边 左对齐 右边padding
 * 处理 最后一个whcih 右边 右对齐 左边padding
 */
open class MaterialAdapter<M : BaseMaterial> :
    BaseMultiItemQuickAdapter<M, BaseViewHolder>(),
    LoadMoreModule {

    /**
     * Sets margins for every item type, but only type 2 gets its image, texts and backgrounds
     * bound here.
     */
    override fun convert(holder: BaseViewHolder, item: M) {
        val itemView = holder.itemView
        // The cast assumes the row view is attached to a RecyclerView and so carries
        // RecyclerView.LayoutParams.
        val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
        val marginNormal = context.resources.getDimensionPixelSize(com.sysalor.common.R.dimen.x10)
        // marginEnd and marginStart read the same x16 dimension, so every x16 margin below is the
        // same size whichever name is used.
        val marginEnd = context.resources.getDimensionPixelSize(com.sysalor.common.R.dimen.x16)
        val marginStart = context.resources.getDimensionPixelSize(com.sysalor.common.R.dimen.x16)

        // Branch order matters. With a single item, position 0 wins over the last-item check. With
        // five items, position 4 takes the last branch even if its itemType is 1. A position of -1
        // (no position) matches neither edge, so it falls through to the type checks.
        when {
            holder.adapterPosition == 0 -> { // 处理 第一个 左边 左对齐 右边padding
                layoutParams.marginStart = marginStart
                layoutParams.marginEnd = marginNormal
            }
            holder.adapterPosition == data.size - 1 -> { // 处理 最后一个 右边 右对齐 左边padding
                layoutParams.marginStart = marginNormal
                layoutParams.marginEnd = marginStart
            }
            // Inner items of type 1 get the wider x16 margin on both sides; other inner items get
            // x10 on both sides.
            item.itemType == 1 -> {
                layoutParams.marginStart = marginEnd
                layoutParams.marginEnd = marginEnd
            }
            else -> {
                layoutParams.marginStart = marginNormal
                layoutParams.marginEnd = marginNormal
            }
        }

        // Writing the params back is needed, because a recycled view keeps whatever margins it had
        // for its previous position.
        itemView.layoutParams = layoutParams
        if (item.itemType == 2) {
            val ivIcon = holder.getView<AppCompatImageView>(R.id.iv_icon)
            // If iconMaterialLoadSealed is null, no load starts and ivIcon keeps whatever it
            // showed before.
            item.iconMaterialLoadSealed?.let {
                loadMaterial(
                    context,
                    it
                )
                    .placeholder(R.drawable.bg_placeholder)
                    .transform(
                        CenterCrop(),
                        // corner types are matched by their ordinal
                        when (item.cornerType?.ordinal) {
                            // Ordinals 4 and 5 round a single top corner with a radius of 20, and
                            // RTL picks the mirrored side. For example, ordinal 4 in a
                            // left-to-right layout rounds only TOP_LEFT.
                            4 -> {
                                RoundedCornersTransformation(
                                    20,
                                    0,
                                    if (AppUtil.isRtl()) {
                                        RoundedCornersTransformation.CornerType.TOP_RIGHT
                                    } else {
                                        RoundedCornersTransformation.CornerType.TOP_LEFT
                                    }
                                )
                            }
                            5 -> {
                                RoundedCornersTransformation(
                                    20,
                                    0,
                                    if (AppUtil.isRtl()) {
                                        RoundedCornersTransformation.CornerType.TOP_LEFT
                                    } else {
                                        RoundedCornersTransformation.CornerType.TOP_RIGHT
                                    }
                                )
                            }
                            // Ordinal 8 rounds both top corners of the thumbnail.
                            8 -> {
                                RoundedCornersTransformation(
                                    20,
                                    0,
                                    RoundedCornersTransformation.CornerType.TOP
                                )
                            }
                            else -> {
                                // A radius of 0 leaves all corners square, so every other ordinal,
                                // and a null cornerType, get only the center crop.
                                RoundedCornersTransformation(
                                    0,
                                    0,
                                    RoundedCornersTransformation.CornerType.ALL
                                )
                            }
                        }
                    )
                    .into(ivIcon)
            }
            // Falls back to "NONE" when the package or its bean list is null or empty.
            val titleName = item.materialPackageBean?.materialBeans?.firstOrNull()?.themeDescription ?: "NONE"
            // Selection switches on the cl_status overlay and turns the title white. The download
            // icon shows only when the item is neither downloading nor present. The progress bar
            // and its text show only while downloading.
            holder.setText(R.id.tv_title, titleName)
                .setVisible(R.id.cl_status, item.isSelected)
                .setTextColor(
                    R.id.tv_title,
                    if (item.isSelected) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                )
                .setVisible(R.id.iv_download, item.isDownloading.not() && item.exist.not())
                .setVisible(com.sysalor.common.R.id.progress_bar, item.isDownloading)
                .setVisible(R.id.tv_progress, item.isDownloading)
                .setText(R.id.tv_progress, item.progress.toString())
                .setVisible(R.id.iv_vip_tag, false)

            // The overlay color depends on isSelected, so selectItem and unSelectAll change it
            // simply by rerunning convert.
            val color = if (item.isSelected) {
                ContextCompat.getColor(context, R.color.color_A6000000)
            } else {
                ContextCompat.getColor(context, R.color.color_00000000)
            }

            val cornerType = item.cornerType
            // radii are x/y pairs: top-left, top-right, bottom-right, bottom-left
            holder.getView<View>(R.id.cl_status)
                .background = GradientDrawable().apply {
                setColor(color)
                gradientType = GradientDrawable.RECTANGLE
                // A null cornerType gives all-square corners, the same as any ordinal not listed
                // below.
                cornerRadii = if (cornerType == null) {
                    floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                } else {
                    when (cornerType.ordinal) {
                        0 -> {
                            // Ordinals 0 and 1 round one top corner of the overlay, mirrored under
                            // RTL. For example, ordinal 0 in a left-to-right layout puts 20 only
                            // on the top-left pair.
                            if (AppUtil.isRtl()) {
                                floatArrayOf(0f, 0f, 20f, 20f, 0f, 0f, 0f, 0f)
                            } else {
                                floatArrayOf(20f, 20f, 0f, 0f, 0f, 0f, 0f, 0f)
                            }
                        }
                        1 -> {
                            if (AppUtil.isRtl()) {
                                floatArrayOf(20f, 20f, 0f, 0f, 0f, 0f, 0f, 0f)
                            } else {
                                floatArrayOf(0f, 0f, 20f, 20f, 0f, 0f, 0f, 0f)
                            }
                        }
                        // Ordinals 4 and 5 round a whole side, top and bottom. For example,
                        // ordinal 4 in a left-to-right layout sets 20 at top-left and bottom-left.
                        4 -> {
                            if (AppUtil.isRtl()) {
                                floatArrayOf(0f, 0f, 20f, 20f, 20f, 20f, 0f, 0f)
                            } else {
                                floatArrayOf(20f, 20f, 0f, 0f, 0f, 0f, 20f, 20f)
                            }
                        }
                        5 -> {
                            if (AppUtil.isRtl()) {
                                floatArrayOf(20f, 20f, 0f, 0f, 0f, 0f, 20f, 20f)
                            } else {
                                floatArrayOf(0f, 0f, 20f, 20f, 20f, 20f, 0f, 0f)
                            }
                        }
                        // Ordinal 8 rounds all four corners of the overlay.
                        8 -> {
                            floatArrayOf(20f, 20f, 20f, 20f, 20f, 20f, 20f, 20f)
                        }
                        else -> {
                            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                        }
                    }
                }
            }

            val titleBackgroundColor =
                try {
                    // get(0) is inside the try, so an empty bean list, like an unparsable color
                    // string, falls to GRAY. A null package or list uses the default string
                    // instead.
                    val titleBgColor = item.materialPackageBean?.materialBeans?.get(0)?.titleBgColor ?: "#FC5730"
                    Color.parseColor(titleBgColor)
                } catch (e: Exception) {
                    Color.GRAY
                }
            holder.getView<View>(R.id.tv_title_bg)
                .background = GradientDrawable().apply {
                gradientType = GradientDrawable.RECTANGLE
                setColor(titleBackgroundColor)
                // The title background rounds only bottom corners. Ordinal 4 in a left-to-right
                // layout rounds bottom-left, ordinal 5 rounds bottom-right, and ordinal 8 rounds
                // both.
                cornerRadii = if (cornerType == null) {
                    floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                } else {
                    when (cornerType.ordinal) {
                        4 -> {
                            if (AppUtil.isRtl()) {
                                floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 0f, 0f)
                            } else {
                                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 20f, 20f)
                            }
                        }
                        5 -> {
                            if (AppUtil.isRtl()) {
                                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 20f, 20f)
                            } else {
                                floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 0f, 0f)
                            }
                        }
                        8 -> {
                            floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 20f, 20f)
                        }
                        else -> {
                            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                        }
                    }
                }
            }
        }
    }

    /** Selects the item at [position] and clears the selection of every other item. */
    fun selectItem(recyclerView: RecyclerView, position: Int) {
        // The item at position is always marked and rebound, even if it was already selected.
        val select: (BaseMaterial) -> Unit = {
            it.isSelected = true
        }
        val refresh: (BaseMaterial, BaseViewHolder) -> Unit = { t, viewHolder ->
            convert(viewHolder, t as M)
        }
        // Only items that were selected are changed and rebound, so unaffected rows are not
        // redrawn.
        val unselect: (BaseMaterial, Int, BaseViewHolder?) -> Unit = { t, index, holder ->
            if (t.isSelected) {
                t.isSelected = false
                // A row that is on screen is rebound at once through convert. A row that is off
                // screen is marked changed, so the adapter binds it again later.
                if (holder != null) {
                    convert(holder, t as M)
                } else {
                    notifyItemChanged(index)
                }
            }
        }
        // If position lies outside the list, no item gets selected and every current selection is
        // cleared.
        data.forEachIndexed { index, material ->
            val holder = recyclerView.findViewHolderForAdapterPosition(index) as? BaseViewHolder
            if (index == position) {
                select(material)
                if (holder != null) {
                    refresh(material, holder)
                } else {
                    notifyItemChanged(index)
                }
            } else {
                unselect(material, index, holder)
            }
        }
    }

    /** Clears the selection of every selected item. */
    fun unSelectAll(recyclerView: RecyclerView) {
        var position = 0
        // The lambda ignores its list argument. It clears the item at the captured position and
        // returns that position as the index used below.
        val unselect: (List<M>) -> Int = {
            data[position].isSelected = false
            position
        }
        val refresh: (BaseMaterial, BaseViewHolder) -> Unit = { t, viewHolder ->
            convert(viewHolder, t as M)
        }
        // Walks the whole list once, touching only selected items, so nothing happens for an empty
        // list or when nothing is selected.
        while (position < data.size) {
            if (data[position].isSelected) {
                val index = unselect(data)
                val holder = recyclerView.findViewHolderForAdapterPosition(index) as? BaseViewHolder
                // This mirrors selectItem: a visible holder is rebound directly, and any other row
                // goes through notifyItemChanged.
                if (holder != null) {
                    refresh(data[index], holder)
                } else {
                    notifyItemChanged(index)
                }
            }
            position++
        }
    }
}
