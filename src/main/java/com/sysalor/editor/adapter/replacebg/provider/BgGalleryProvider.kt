/*
 * Binds gallery-style background rows: it loads the bean's materialLoadSealed image with
 * center-crop and rounded corners, and on every bind hides both the VIP tag and the status
 * overlay.
 */
package com.sysalor.editor.adapter.replacebg.provider

import android.widget.ImageView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.loadMaterial

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * itemViewType defaults to 2 but can be overridden, so one layout can serve several row types.
 */
class BgGalleryProvider(
    override val itemViewType: Int = 2, override val layoutId: Int = R.layout.e_editor_bg_image_item
) : BaseItemProvider<BgBean>() {
    override fun convert(helper: BaseViewHolder, item: BgBean) {
        val dp16 = context.resources.getDimension(R.dimen.x16)
        // When materialLoadSealed is null, no image load is started for this bind.
        item.materialLoadSealed?.let {
            loadMaterial(context, it)
                .transform(CenterCrop(), RoundedCornersTransformation(dp16.toInt(), 0))
                .into(helper.getView<ImageView>(R.id.iv_item))
        }

        helper.setVisible(R.id.iv_vip_tag, false)
            .setVisible(R.id.cl_status, false)
    }
}
