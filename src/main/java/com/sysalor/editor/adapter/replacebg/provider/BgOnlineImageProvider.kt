/*
 * Binds downloadable online background rows: it loads the bean's icon through
 * iconMaterialLoadSealed with center-crop and rounded corners, hides the VIP tag, and sets the
 * status overlay from the bean's isExists, isSelect, isDownloading and progress fields.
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
 * itemViewType defaults to 6; NewReplaceBgAdapter also registers this provider as type 5.
 */
class BgOnlineImageProvider(
    override val itemViewType: Int = 6,
    override val layoutId: Int = R.layout.e_editor_bg_online_image_item
) : BaseItemProvider<BgBean>() {
    override fun convert(helper: BaseViewHolder, item: BgBean) {
        val dp16 = context.resources.getDimension(R.dimen.x16)

        item.iconMaterialLoadSealed?.let {
            loadMaterial(context, it)
                .transform(CenterCrop(), RoundedCornersTransformation(dp16.toInt(), 0))
                .into(helper.getView<ImageView>(R.id.iv_item))
        }

        helper.setVisible(R.id.iv_vip_tag, false)

        // For a downloaded item, the overlay only marks selection, and every download widget stays
        // hidden.
        if (item.isExists) {
            helper.setVisible(R.id.cl_status, item.isSelect)
                .setVisible(R.id.iv_download, false)
                .setVisible(R.id.progress_bar, false)
                .setVisible(R.id.tv_progress, false)

        } else {
            // Missing items always show the overlay: the progress bar and "progress/100" text
            // while downloading, or the download icon before a download starts.
            helper.setVisible(R.id.cl_status, true)

            if (item.isDownloading) {
                helper.setVisible(R.id.iv_download, false)
                    .setVisible(R.id.progress_bar, true)
                    .setVisible(R.id.tv_progress, true)
                    .setText(R.id.tv_progress, "${item.progress}/100")
            } else {
                helper.setVisible(R.id.iv_download, true)
                    .setVisible(R.id.progress_bar, false)
                    .setVisible(R.id.tv_progress, false)
            }
        }
    }
}
