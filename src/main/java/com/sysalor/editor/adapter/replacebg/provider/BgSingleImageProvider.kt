/*
 * Binds one background image row: it loads the item's icon with rounded corners, sets a VIP or
 * rewarded-video tag from the first material of the item's package, and switches a status overlay
 * between hidden, a download icon and a progress bar with percentage text. The default view type 3
 * lets the owning provider adapter send image rows to this binder.
 */
package com.sysalor.editor.adapter.replacebg.provider

import android.view.View
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.showVipByAdLock

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * [com.chad.library.adapter.base.BaseProviderMultiAdapter]
 * 图片item
 */
class BgSingleImageProvider(
    private val viewType: Int = 3,
    @LayoutRes override val layoutId: Int = R.layout.e_editor_bg_image_item
) :
    BaseItemProvider<BgBean>() {

    /**
     * Returns the constructor value, so the same binder can be registered under another type
     * number.
     */
    override val itemViewType: Int
        get() = viewType

    override fun convert(helper: BaseViewHolder, item: BgBean) {
        // Corner radius in pixels; it is cut to Int for the transformation, and margin 0 rounds
        // the image edges themselves.
        val dimension = context.resources.getDimension(R.dimen.x16)
        item.iconMaterialLoadSealed?.let {
            loadMaterial(context, it)
                .transform(
                    RoundedCornersTransformation(dimension.toInt(), 0)
                )
                .into(helper.getView<ImageView>(R.id.iv_item))
        }

        // Only the first material of the package decides the tag: it is hidden when free,
        // otherwise shown with the VIP or play-video icon.
        item.materialPackageBean?.materialBeans?.get(0)?.let { materialBean ->
            materialBean.showVipByAdLock(free = {
                helper.setVisible(R.id.iv_vip_tag, false)
            }, showVip = {
                helper.setVisible(R.id.iv_vip_tag, true)
                helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_select)
            }, showRewarded = {
                helper.setVisible(R.id.iv_vip_tag, true)
                helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_play_video)
            })
        }

        helper.setImageResource(R.id.iv_download, R.drawable.e_editor_bg_download_small)
        // The progress bar is set to the x84 size on each bind, and the params are assigned back
        // so the view takes the new size.
        val progressBarView = helper.getView<View>(R.id.progress_bar)
        (progressBarView.layoutParams as ConstraintLayout.LayoutParams).apply {
            width = context.resources.getDimension(R.dimen.x84).toInt()
            height = context.resources.getDimension(R.dimen.x84).toInt()
            progressBarView.layoutParams = this
        }

        if (item.isExists) {
            helper.setVisible(R.id.cl_status, false)
        } else {
            helper.setVisible(R.id.cl_status, true)
            // While downloading, the progress bar and a text such as 45/100 from the item's
            // progress replace the download icon.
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
