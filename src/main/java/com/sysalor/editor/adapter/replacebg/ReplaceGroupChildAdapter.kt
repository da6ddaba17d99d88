/*
 * Binds a group's materials into a single-layout grid: each cell loads the bean's iconPath with
 * Glide, center-cropped with rounded corners, and shows the VIP tag only for VIP materials.
 */
package com.sysalor.editor.adapter.replacebg

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.isVipMaterial

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ReplaceGroupChildAdapter(
    data: MutableList<MaterialDbBean>?
) : BaseQuickAdapter<MaterialDbBean, BaseViewHolder>(R.layout.e_editor_bg_base_single_image_item, data) {
    override fun convert(holder: BaseViewHolder, item: MaterialDbBean) {
        // The x16 dimension becomes the corner radius in whole pixels, with zero margin, because
        // the transformation takes ints.
        val dp16 = context.resources.getDimension(R.dimen.x16).toInt()
        Glide.with(context).load(item.iconPath)
            .transform(CenterCrop(), RoundedCornersTransformation(dp16, 0))
            .into(holder.getView<ImageView>(R.id.iv_item))

        holder.setVisible(R.id.iv_vip_tag, item.isVipMaterial())
    }
}
