/*
 * Binds the filter strip's rows and keeps one selection, stored as a string key that joins a
 * material's id and pic. Each bind recomputes every bean's isSelect from that key, so singleSelect
 * and setSelectItem only change the key and rebind rows. Type 3 and type 5 rows show a loaded or
 * fixed icon. Types 2 and 4 draw a preview: the shared GLImage renders the source image through a
 * lookup filter built from the material's bitmap. That preview is cached on the item, so the GL
 * render runs only while no usable cached preview exists.
 */
package com.sysalor.editor.adapter.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ColorUtil
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.FilterItemBean
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.bean.material.toIntColor
import com.sysalor.editor.extension.covertColor
import com.brarazo.gles.GLImage
import com.brarazo.gles.filter.GLLookupFilter00
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Type 1 rows are line layouts with no bound data; types 2 to 5 share one item layout and differ
 * only in how convert fills it.
 */
class FilterAdapter(
    ctx: Context,
    sourceBitmap: Bitmap?,
    list: MutableList<FilterItemBean>?
) : BaseMultiItemQuickAdapter<FilterItemBean, BaseViewHolder>(list), LoadMoreModule {
    /**
     * One GLImage serves every row's preview render, so each render sets its filter and bitmap on
     * it before saving.
     */
    private val glImage = GLImage(ctx)

    // A later source also becomes the image the previews render from.
    var sourceBitmap: Bitmap? = sourceBitmap
        set(value) {
            // A null assignment still clears the field but leaves the GLImage's last image in
            // place.
            field = value
            value?.let { glImage.setImage(it) }
        }

    /**
     * Single lookup filter reused across items; its bitmap is replaced before each render.
     */
    private val lookupFilter = GLLookupFilter00()

    /**
     * Radius used by every rounded-corner transform and background drawable here; nothing in this
     * class changes it.
     */
    private var cornerRadius = 20f

    /**
     * Starts empty, and only buildKey-style strings are written to it, so rows match it by the
     * same id plus pic concatenation.
     */
    private var selectedKey = ""

    init {
        sourceBitmap?.let {
            glImage.setImage(it)
        }

        // All types but 1 use the same item layout, so visual differences come only from the
        // branches in convert.
        addItemType(1, R.layout.e_crop_rv_material_line)
        addItemType(2, R.layout.e_editor_crop_rv_material_item)

        addItemType(
            4,
            R.layout.e_editor_crop_rv_material_item
        )

        addItemType(3, R.layout.e_editor_crop_rv_material_item)
        addItemType(5, R.layout.e_editor_crop_rv_material_item)
    }

    override fun convert(helper: BaseViewHolder, item: FilterItemBean) {
        // Margins are chosen in order: first position, then last position, then type 1, then
        // default. With a single item, position 0 wins, giving start x16 and end 10 px with no
        // trailing x16.
        val margin16 = context.resources.getDimension(R.dimen.x16).toInt()
        helper.itemView.apply {
            val layoutParams = layoutParams as RecyclerView.LayoutParams
            if (helper.adapterPosition == 0) {
                layoutParams.marginStart = margin16
                layoutParams.marginEnd = 10
            } else if (helper.adapterPosition == data.size - 1) {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = margin16
            } else if (item.itemType == 1) {
                layoutParams.marginStart = margin16
                layoutParams.marginEnd = margin16
            } else {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 10
            }
            // Setting the params back, not only mutating them, makes the view request a layout
            // with the new margins.
            setLayoutParams(layoutParams)
        }

        when (item.itemType) {
            // Line rows carry no data to bind.
            1 -> {
            }
            3 -> {
                item.materialDbBean?.let {
                    // Recomputed on every bind, so a flag left over from an earlier selection is
                    // overwritten by the current key.
                    it.isSelect = selectedKey == buildKey(it)
                    it.materialLoadSealed?.let { materialLoadSealed ->
                        loadMaterial(context, materialLoadSealed)
                            .transform(
                                CenterCrop(),
                                getRoundedCorners(cornerRadius, it.cornerType)
                            )
                            .into(helper.getView<ImageView>(R.id.iv_icon))
                    }

                    // The title background comes from titleBgColor, with the app accent color
                    // given as the second argument.
                    val bgColor =
                        ColorUtil.parseColor(it.titleBgColor, R.color.e_app_accent.toIntColor(context))
                    helper.setText(R.id.tv_title, it.themeName)

                    (helper.getView(R.id.tv_title) as AppCompatTextView).isSelected = it.isSelect

                    helper.setTextViewBackgroundDrawable(
                        R.id.tv_title_bg,
                        bgColor,
                        it.cornerType,
                        cornerRadius
                    )
                    helper.setBackgroundDrawable(
                        R.id.cl_status,
                        context.covertColor(R.color.e_color_A6000000),
                        it.cornerType,
                        cornerRadius
                    )
                    // The dark status overlay appears only on the selected row, sharing the row's
                    // corner type and radius.
                    helper.setVisible(R.id.cl_status, it.isSelect)
                }
            }
            // Type 5 shows a fixed drawable chosen by selection state instead of a material image.
            5 -> {
                item.materialDbBean?.let {
                    it.isSelect = selectedKey == buildKey(it)
                    Glide.with(context)
                        .load(if (it.isSelect) R.drawable.e_filter_original_y else R.drawable.e_filter_original_n)
                        .transform(
                            CenterCrop(),
                            getRoundedCorners(cornerRadius, it.cornerType),
                        )
                        .into(helper.getView<ImageView>(R.id.iv_icon))
                    helper.setText(R.id.tv_title, it.themeName)

                    (helper.getView(R.id.tv_title) as AppCompatTextView).isSelected = it.isSelect

                    val bgColor =
                        ColorUtil.parseColor(it.titleBgColor, R.color.e_app_accent.toIntColor(context))

                    helper.setTextViewBackgroundDrawable(
                        R.id.tv_title_bg,
                        bgColor,
                        it.cornerType,
                        cornerRadius
                    )

                    helper.setBackgroundDrawable(
                        R.id.cl_status,
                        context.covertColor(R.color.e_color_A6000000),
                        it.cornerType,
                        cornerRadius
                    )
                    helper.setVisible(R.id.cl_status, it.isSelect)
                }
            }
            else -> {
                // Reached by types 2 and 4; the title uses themeDescription rather than themeName.
                item.materialDbBean?.let {
                    it.isSelect = selectedKey == buildKey(it)
                    helper.setText(R.id.tv_title, it.themeDescription)

                    (helper.getView(R.id.tv_title) as AppCompatTextView).isSelected = it.isSelect

                    val bgColor =
                        ColorUtil.parseColor(it.titleBgColor, R.color.e_app_accent.toIntColor(context))

                    helper.setTextViewBackgroundDrawable(
                        R.id.tv_title_bg,
                        bgColor,
                        it.cornerType,
                        cornerRadius
                    )
                    helper.setBackgroundDrawable(
                        R.id.cl_status,
                        context.covertColor(R.color.e_color_A6000000),
                        it.cornerType,
                        cornerRadius
                    )

                    item.materialDbBean?.materialLoadSealed?.let { materialLoadSealed ->
                        try {
                            // Render the filter preview once with the lookup filter and cache it on the item
                            val filterIcon = if (BitmapUtil.isUseful(item.filterIcon)) {
                                item.filterIcon
                            } else {
                                val size = context.resources.getDimension(R.dimen.x253).toInt()
                                val bitmap = materialLoadSealed.getBitmap(context, size, size)
                                if (BitmapUtil.isUseful(bitmap)) {
                                    // The filter is set again on each render because the GLImage
                                    // is shared across rows.
                                    glImage.setFilter(lookupFilter)
                                    lookupFilter.setBitmap(bitmap)
                                    lookupFilter.setIntensity(1.0f)
                                    item.filterIcon = glImage.save()
                                    item.filterIcon
                                } else {
                                    null
                                }
                            }
                            Glide.with(context)
                                .load(filterIcon)
                                .transform(
                                    CenterCrop(),
                                    getRoundedCorners(cornerRadius, item.materialDbBean!!.cornerType)
                                )
                                .into(helper.getView<ImageView>(R.id.iv_icon))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Clearing the Glide request and drawable keeps a recycled view from
                            // showing a previous row's image after a failure.
                            val iconView = helper.getView<ImageView>(R.id.iv_icon)
                            Glide.with(context).clear(iconView)
                            iconView.setImageDrawable(null)
                        }
                    }

                    // Only this branch sets explicit text colors: white when selected, black
                    // otherwise.
                    val textColor = if (it.isSelect) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                    helper.setTextColor(R.id.tv_title, textColor)
                    helper.setVisible(R.id.cl_status, it.isSelect)

                    // The three lambdas hide the tag, show the video icon, or show the select
                    // icon; showVipByAdLock on the bean decides which one runs.
                    it.showVipByAdLock(
                        {
                            helper.setVisible(R.id.iv_vip_tag, false)
                        },
                        {
                            helper
                                .setVisible(R.id.iv_vip_tag, true)
                                .setImageResource(
                                    R.id.iv_vip_tag,
                                    R.drawable.e_ic_vip_play_video
                                )
                        },
                        {
                            helper
                                .setVisible(R.id.iv_vip_tag, true)
                                .setImageResource(
                                    R.id.iv_vip_tag,
                                    R.drawable.e_ic_vip_select
                                )
                        }
                    )
                }
            }
        }
    }

    /**
     * Moves the selection to position. The tapped row is rebound first, then every other row still
     * flagged as selected is unflagged and rebound. Visible rows are rebound directly through
     * convert; rows without a holder fall back to notifyItemChanged. Any error, such as an
     * out-of-range position, is printed and swallowed.
     */
    fun singleSelect(position: Int, recyclerView: RecyclerView) {
        try {
            val selectBean = data[position]
            //点击已经选中的，直接return
            if (selectBean.materialDbBean?.isSelect == true) {
                // Tapping the current selection changes nothing and rebinds nothing.
                return
            }

            selectBean.materialDbBean?.isSelect = true
            // Built the same way as buildKey, so the rebinds below mark this row and unmark the
            // rest.
            selectedKey = selectBean.materialDbBean?.id + selectBean.materialDbBean?.pic
            (recyclerView.findViewHolderForLayoutPosition(position) as BaseViewHolder?)?.let {
                convert(it, selectBean)
            } ?: notifyItemChanged(position)

            // Scans all items because the old selection's position is not stored.
            for (i in 0 until data.size) {
                if (i != position) {
                    val bean = data[i]
                    if (bean.materialDbBean?.isSelect == true) {
                        bean.materialDbBean?.isSelect = false
                        (recyclerView.findViewHolderForLayoutPosition(i) as BaseViewHolder?)?.let {
                            convert(it, bean)
                        } ?: notifyItemChanged(i)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Selection identity: id followed by pic, compared as a string against selectedKey.
     */
    fun buildKey(materialDbBean: MaterialDbBean) = materialDbBean.id + materialDbBean.pic

    /**
     * Sets the key without touching any isSelect flag; the full rebind then lets convert recompute
     * every row's flag from the new key.
     */
    fun setSelectItem(filterItemBean: FilterItemBean) {
        selectedKey = filterItemBean.materialDbBean?.id + filterItemBean.materialDbBean?.pic
        notifyDataSetChanged()
    }
}
