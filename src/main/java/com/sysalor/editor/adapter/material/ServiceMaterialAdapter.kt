/*
 * Binds a list of material packages that mixes line items (type 1) with material cards (type 2)
 * and supports load-more paging. Each bind sets margins from the adapter position, and for cards
 * it draws the first material bean of the package: its image with crop and rounded corners, its
 * title background, a selection overlay and the download state. Selection lives in that first
 * bean's isSelect flag. singleSelect marks one item and clears the previous one through the shared
 * select helper, and resetAllSelect clears every item, so convert always redraws from the flag.
 */
package com.sysalor.editor.adapter.material

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.Transformation
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.util.ColorUtil
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.material.toIntColor
import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.load.resource.bitmap.CenterCrop

open class ServiceMaterialAdapter(list: MutableList<MaterialDataItemBean>) : BaseMultiItemQuickAdapter<MaterialDataItemBean, BaseViewHolder>(list), LoadMoreModule {

    /**
     * Outer margin for the first item's start edge and the last item's end edge; it is x40 unless
     * the dimenRes constructor replaces it.
     */
    var margin: Int = BaseContext.instance.context.resources.getDimension(R.dimen.x40).toInt()

    init {
        // 1: line layout, 2: material item layout
        @Suppress("LeakingThis")
        addItemType(1, R.layout.e_crop_rv_material_line)
        @Suppress("LeakingThis")
        addItemType(2, R.layout.e_editor_crop_rv_material_item)
    }

    /**
     * The primary constructor, the field initializer and init run first, so margin is computed
     * from x40 and then overwritten with dimenRes.
     */
    constructor(list: MutableList<MaterialDataItemBean>, @DimenRes dimenRes: Int) : this(list) {
        margin = BaseContext.instance.context.resources.getDimension(dimenRes).toInt()
    }

    /**
     * Glide applies these in order, so the image is center-cropped first and the corners are
     * rounded on the cropped bitmap; subclasses can override this to change the shape.
     */
    open fun glideTransform(radius: Float, cornerType: CornerType): Array<Transformation<Bitmap>> {
        return arrayOf(CenterCrop(), getRoundedCorners(radius, cornerType))
    }

    override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // This local margin (x16) shadows the field; the field is reached as this.margin.
        val margin = (context.resources.getDimension(R.dimen.x16).toInt())
        // Position takes priority over type. In a list of three, item 0 gets this.margin at its
        // start and 5 px at its end, item 2 gets the mirror, and item 1 gets x16 on both sides if
        // it is a line, otherwise 5 px. A one-item list matches only the first branch.
        when (holder.adapterPosition) {
            0 -> {
                layoutParams.marginStart = this.margin
                layoutParams.marginEnd = 5
            }
            (data.size - 1) -> {
                layoutParams.marginStart = 5
                layoutParams.marginEnd = this.margin
            }
            else -> {
                if (item.itemType == 1) {
                    layoutParams.marginStart = margin
                    layoutParams.marginEnd = margin
                } else {
                    layoutParams.marginStart = 5
                    layoutParams.marginEnd = 5
                }
            }
        }
        holder.itemView.layoutParams = layoutParams

        if (item.itemType != 1) {
            val materialPackageBean = item.materialPackageBean ?: return
            // Only the first bean drives display and selection. A null package or an empty or null
            // list returns early and leaves the recycled view's previous content.
            val bean = materialPackageBean.materialBeans?.getOrNull(0) ?: return
            // The overlay uses the selected color resource when the bean is selected and the
            // transparent one otherwise.
            val clStatus = ContextCompat.getColor(
                    context,
                    if (bean.isSelect) R.color.e_color_A6000000 else R.color.e_transparent
            )
            // With no load info the image view is left as it was, so a recycled view can keep an
            // older image.
            bean.materialLoadSealed?.let {
                loadMaterial(context, it)
                        .transform(*glideTransform(20f, bean.cornerType))
                        .into(holder.getView<ImageView>(R.id.iv_icon))
            }
            holder.setText(R.id.tv_title, bean.themeDescription)
            // A null or empty titleBgColor uses the accent color, which is also passed to
            // ColorUtil.parseColor as its second argument.
            val titleBgColor = if (bean.titleBgColor.isNullOrEmpty()) {
                R.color.e_app_accent.toIntColor(context)
            } else {
                ColorUtil.parseColor(bean.titleBgColor, R.color.e_app_accent.toIntColor(context))
            }
            holder.setTextViewBackgroundDrawable(R.id.tv_title_bg, titleBgColor, bean.cornerType, 20f)
            holder.setBackgroundDrawable(R.id.cl_status, clStatus, bean.cornerType, 20f)
            // Not downloaded: overlay shown, and either the download icon or, while downloading,
            // the progress bar. Downloaded: both hidden, with the overlay shown only if selected.
            holder.setVisible(R.id.cl_status, materialPackageBean.isDownload.not() || bean.isSelect)
            holder.setVisible(R.id.iv_download, materialPackageBean.isDownload.not() && !item.isDownloading)
            holder.setVisible(R.id.progress_bar, item.isDownloading)
                    .setTextColor(R.id.tv_title, if (bean.isSelect) Color.WHITE else Color.BLACK)
            holder.setVisible(R.id.iv_vip_tag, false)
        }

    }

    /*
        所有的都是未选中状态
     */
    fun resetAllSelect() {
        // Only the first bean of each package holds the selection, matching what convert reads.
        this.data.forEachIndexed { _, materialDataItemBean ->
            materialDataItemBean.materialPackageBean?.materialBeans?.getOrNull(0)?.let {
                if (it.isSelect) {
                    it.isSelect = false
                }
            }
        }
        // Rebinds every row so each overlay and title color reflects the cleared flags.
        notifyDataSetChanged()
    }

    fun singleSelect(
            position: Int,
            recyclerView: RecyclerView
    ) = select(
            recyclerView = recyclerView,
            position = position,
            selectItemFirst = {
                it.materialPackageBean?.materialBeans?.getOrNull(0)?.isSelect = true
            },
            selectBlock = { item, helper ->
                convert(helper, item)
            },
            resetSelectBlock = { item, position, helper ->
                val bean = item.materialPackageBean?.materialBeans?.getOrNull(0)
                if (bean != null && bean.isSelect) {
                    // Only an item whose first bean is still selected is cleared and redrawn;
                    // others are left untouched.
                    bean.isSelect = false
                    // With a holder the row is redrawn at once through convert; without one,
                    // notifyItemChanged makes the adapter rebind that position later.
                    helper?.run {
                        convert(helper, item)
                    } ?: kotlin.run {
                        notifyItemChanged(position)
                    }
                }
            }
    )
}
