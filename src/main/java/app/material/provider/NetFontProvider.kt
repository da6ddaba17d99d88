/*
 * Binds view type 13, a network-font row, from the package's first material. The icon loads
 * through a TintedImageTarget that tints it and clears the placeholder background. The target is
 * stored in the icon's tag so the next bind of the same view can cancel it first. The first
 * material's adLock picks the tag image, and the download icon is made visible later on the main
 * thread.
 */
package app.material.provider

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.config.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NetFontProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override val itemViewType: Int
        get() = 13

    override val layoutId: Int
        get() = R.layout.material_e_rv_item_net_font


    override fun convert(
        helper: BaseViewHolder,
        data: MaterialCenterMutipleEntity
    ) {
        data.materialPackageBean?.let {
            val ivIcon = helper.getView<AppCompatImageView>(R.id.iv_icon)
            (ivIcon.getTag(R.id.iv_icon) as? Target<*>)?.let { Glide.with(context).clear(it) }
            if (AppConfig.placeholderSize.resIdPlaceholder != 0) {
                // The old drawable is removed so the placeholder background shows until the target
                // sets the tinted icon.
                ivIcon.setImageDrawable(null)
                ivIcon.setBackgroundResource(AppConfig.placeholderSize.resIdPlaceholder)
            }
            // This goes through the custom target instead of into(ImageView), so tinting and
            // clearing the background happen in TintedImageTarget.onResourceReady.
            val iconTarget = Glide.with(context).load(it.materialBeans?.get(0)?.iconPath)
                .transform(
                    RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.x20)
                            .toInt(), 0
                    )
                )
                .into(TintedImageTarget(ivIcon, this, helper, data))
            // The stored target is what the next bind of this view reads back and clears.
            ivIcon.setTag(R.id.iv_icon, iconTarget)

            // A null or unknown value matches no branch, so the tag keeps whatever state the
            // previous bind left.
            val adLock = it.materialBeans?.get(0)?.adLock
            when (adLock) {
                0 -> {
                    helper.setGone(R.id.iv_material_tag, true)
                }
                1 -> {
                    helper.setGone(R.id.iv_material_tag, false).setImageResource(
                        R.id.iv_material_tag,
                        R.drawable.material_tag_video
                    )
                }
                2 -> {
                    helper.setGone(R.id.iv_material_tag, false)
                        .setImageResource(R.id.iv_material_tag, R.drawable.material_tag_vip)
                }
            }

            val ivDownload = helper.getView<AppCompatImageView>(R.id.iv_download)

            // The visibility change is posted to the main thread rather than applied inside
            // convert.
            GlobalScope.launch(Dispatchers.IO) {
                launch(Dispatchers.Main) {
                    ivDownload.visibility = View.VISIBLE
                }
            }
        }
    }
}
