/*
 * Binds a mixed list of divider lines, font entries and a centre entry, picking a layout per
 * itemType as registered in init. Each convert call first sets the row's horizontal margins from
 * its position or type, then fills the views from the item's materialDbBean and, for fonts, its
 * typefaceSealed. Selection lives in each item's materialDbBean.isSelect, and both select
 * overloads leave just the chosen item flagged. setContentTextViewBackground draws the preview's
 * rounded background, swapping left and right under RTL. All corner rounding shares cornerRadius.
 */
package com.sysalor.editor.adapter.text

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.loadTypeface
import com.sysalor.common.util.AppUtil
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.extension.covertColor

class FontAdapter(data: MutableList<FontListItemBean>? = null) : BaseMultiItemQuickAdapter<FontListItemBean, BaseViewHolder>(data) {
    /**
     * Radius used by every corner-rounding call here; nothing in this class changes it from 20.
     */
    private var cornerRadius = 20f

    init {
        // item types: 1 = divider line, 2 and 4 = font, 3 = font store entry
        addItemType(FontListItemBean.ITEM_LINE, R.layout.e_crop_rv_material_line)
        addItemType(FontListItemBean.ITEM_FONT, R.layout.e_crop_rv_material_item_font)
        // Both font types share one layout, and convert binds both through the same else branch.
        addItemType(FontListItemBean.ITEM_ASSETS_FONT, R.layout.e_crop_rv_material_item_font)
        addItemType(FontListItemBean.ITEM_MATERIAL_CENTER, R.layout.e_crop_rv_material_item_font_center)
    }

    public override fun convert(holder: BaseViewHolder, item: FontListItemBean) {
        // Both values read the same dimension, so the first and last rows get equal margins on
        // each side.
        val start: Int = context.getResources().getDimension(R.dimen.x3).toInt()
        val middle: Int = context.getResources().getDimension(R.dimen.x3).toInt()

        // Position checks run before the type check, so a divider in the first or last slot gets
        // these narrow margins rather than the wider divider margins. A position of -1 matches
        // neither check and falls through to the type branches.
        if (holder.adapterPosition == 0) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.marginStart = start
            params.marginEnd = middle
            holder.itemView.layoutParams = params

        } else if (holder.adapterPosition == data.size - 1) {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.marginEnd = start
            params.marginStart = middle
            holder.itemView.layoutParams = params

        } else if (item.itemType == FontListItemBean.ITEM_LINE) {
            // These locals shadow the outer start value only inside this branch.
            val start: Int = context.getResources().getDimension(R.dimen.x16).toInt()
            val end: Int = context.getResources().getDimension(R.dimen.x16).toInt()

            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.marginStart = start
            params.marginEnd = end
            holder.itemView.layoutParams = params

        } else {
            val start: Int = context.getResources().getDimension(R.dimen.x3).toInt()
            val end: Int = context.getResources().getDimension(R.dimen.x3).toInt()

            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.marginStart = start
            params.marginEnd = end
            holder.itemView.layoutParams = params
        }

        when (item.itemType) {
            // Dividers bind no data; only their margins above are set.
            FontListItemBean.ITEM_LINE -> {
            }
            FontListItemBean.ITEM_MATERIAL_CENTER -> {
                // With no materialDbBean nothing is bound, so a recycled view keeps whatever the
                // previous item left in it.
                item.materialDbBean?.run {
                    materialLoadSealed?.apply {
                        // The image is centre-cropped first, so the corner rounding applies to the
                        // final cropped shape.
                        loadMaterial(context, this)
                            .transform(CenterCrop(),getRoundedCorners(cornerRadius, cornerType))
                            .into(holder.getView<ImageView>(R.id.iv_icon))
                    }
                    holder.setText(R.id.tv_title, themeName)
                    holder.setTextViewBackgroundDrawable(
                        R.id.tv_title_bg,
                        Color.parseColor(titleBgColor),
                        cornerType,
                        cornerRadius
                    )
                    holder.setBackgroundDrawable(
                        R.id.cl_status,
                        
                            context.covertColor(R.color.e_color_A6000000
                        ), cornerType, cornerRadius
                    )
                    // The centre entry's title stays black whether or not it is selected, unlike
                    // the font rows below.
                    holder.setTextColor(R.id.tv_title, Color.BLACK)
                    holder.setVisible(R.id.cl_status, isSelect)
                }
            }
            else -> {
                item.materialDbBean?.run {
                    holder.setText(R.id.tv_title, themeName)
                    holder.setTextViewBackgroundDrawable(
                        R.id.tv_title_bg,
                        Color.parseColor(titleBgColor),
                        cornerType,
                        cornerRadius
                    )
                    holder.setBackgroundDrawable(
                        R.id.cl_status,
                        context.covertColor(R.color.e_color_A6000000),
                        cornerType,
                        cornerRadius
                    )
                    setContentTextViewBackground(
                        holder,
                        R.id.tv_font,
                        context.covertColor(R.color.e_color_424242),
                        cornerType,
                        cornerRadius
                    )
                    // A selected font shows a white title over the cl_status overlay; an
                    // unselected one shows a black title with the overlay hidden.
                    holder.setTextColor(R.id.tv_title, if (isSelect) Color.WHITE else Color.BLACK)
                    holder.setVisible(R.id.cl_status, isSelect)
                    holder.setVisible(R.id.iv_vip_tag, isVipMaterial())
                }
                (item.typefaceSealed)?.run {
                    // The sample text is set before the typeface loads, so if loading throws and
                    // the exception is swallowed, the preview shows the sample in whatever
                    // typeface the view already had.
                    try {
                        holder.getView<AppCompatTextView>(R.id.tv_font)
                            .setText(context.getString(R.string.e_font_show_text))
                        val typeface = loadTypeface(context, this)
                        holder.getView<AppCompatTextView>(R.id.tv_font).typeface = typeface
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    //取消方式
    fun select(position: Int, recyclerView: RecyclerView) {
        // Hands the shared select helper three callbacks. The first flags the chosen item, and the
        // second rebinds a row through convert. The third clears a selected item's flag and
        // refreshes it: in place when a holder is supplied, or by a change notice for its index
        // otherwise.
        select(recyclerView,
            position,
            { it.materialDbBean?.isSelect = true },
            { item, holder ->
                convert(holder, item)
            },
            { item, index, holder ->
                if (item.materialDbBean != null && item.materialDbBean!!.isSelect) {
                    item.materialDbBean?.isSelect = false
                    if (holder != null) {
                        convert(holder, item)
                    } else {
                        notifyItemChanged(index)
                    }
                }
            })
    }

    /**
     * GradientDrawable.cornerRadii takes four x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. LEFT rounds only the top-left corner, RIGHT only the top-right,
     * and ALL both top corners. The bottom corners always stay square. With radius 20, LEFT gives
     * [20,20,0,0,0,0,0,0].
     */
    fun setContentTextViewBackground(
        holder: BaseViewHolder,
        viewId: Int,
        color: Int,
        cornerType: CornerType?,
        radius: Float
    ) {
        val outerRadii: FloatArray
        val view = holder.getView<View>(viewId)
        val drawable = GradientDrawable()
        // Only one colour is set, so despite the gradient type the fill is solid.
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.setColor(color)
        var cornerTypeCover = cornerType
        // Under RTL, LEFT and RIGHT swap so the rounded corner stays on the same logical side; ALL
        // and other values pass through unchanged.
        if (AppUtil.isRtl()) {
            if (cornerType == CornerType.LEFT) {
                cornerTypeCover = CornerType.RIGHT
            } else if (cornerType == CornerType.RIGHT) {
                cornerTypeCover = CornerType.LEFT
            }
        }
        // A null cornerType yields all-square corners, the same as the else branch.
        if (cornerTypeCover != null) {
            when(cornerTypeCover) {
                CornerType.LEFT -> {
                    outerRadii = floatArrayOf(
                        radius,
                        radius,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
                CornerType.RIGHT -> {
                    outerRadii = floatArrayOf(
                        0f,
                        0f,
                        radius,
                        radius,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
                CornerType.ALL -> {
                    outerRadii = floatArrayOf(
                        radius,
                        radius,
                        radius,
                        radius,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
                else -> {
                    outerRadii = floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
            }
        } else {
            outerRadii = floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                0f
            )
        }
        drawable.cornerRadii = outerRadii
        view.background = drawable
    }

    /**
     * Flags the given row, then clears and refreshes every other flagged row. For example, with
     * row 2 selected, select(5) flags and notifies row 5, then clears and notifies row 2. A
     * position outside data throws. If that row has no materialDbBean, nothing ends up selected.
     */
    fun select(position: Int) {
        data[position].materialDbBean?.isSelect = true
        notifyItemChanged(position)

        data.forEachIndexed { index: Int, item: FontListItemBean ->
            if (index != position) {
                if (item.materialDbBean != null && item.materialDbBean!!.isSelect) {
                    item.materialDbBean!!.isSelect = false
                    notifyItemChanged(index)
                }
            }
        }
    }
}
