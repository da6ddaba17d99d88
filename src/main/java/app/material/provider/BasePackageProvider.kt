/*
 * Binds one material-package row. It hides the title and download containers, sets the placeholder
 * background, and loads the theme image cropped with rounded corners. It then fills the title, the
 * count text and the ad-lock tag. When the package has a first material, it preloads that
 * material's banner and icon, then on the main thread sizes the download container to the title
 * container and shows the title. Subclasses supply only itemViewType and layoutId, so every row
 * type built on this class shares this binding.
 */
package app.material.provider

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.getMaterialNameByCategoryId
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BasePackageProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override fun convert(
        helper: BaseViewHolder,
        data: MaterialCenterMutipleEntity
    ) {
        data.materialPackageBean?.let {
            // Both containers are hidden at the start of every bind so a recycled row does not
            // keep the state of its previous item. The title container is shown again only in the
            // coroutine below, and only when a first material exists.
            helper.setVisible(R.id.cl_title_content, false)
                .setVisible(R.id.cl_download, false)
            // A zero resource id means no placeholder is configured, so the background is left as
            // it is.
            if (AppConfig.placeholderSize.resIdPlaceholder != 0) {
                helper.setBackgroundResource(R.id.iv_image, AppConfig.placeholderSize.resIdPlaceholder)
            }
            Glide.with(context).load(it.themeImage)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.x20).toInt(), 0
                    )
                )
                .into(helper.getView<ImageView>(R.id.iv_image))

            // The title view is removed from layout when the description is null or empty, and
            // shown otherwise.
            helper.setText(R.id.tv_title, it.themePackageDescription)
                .setGone(R.id.tv_title, it.themePackageDescription.isNullOrEmpty())

            // For example, a package with 3 materials shows the count 3, a space, then the
            // category name that getMaterialNameByCategoryId returns for the package.
            helper.setText(R.id.tv_desc, "${it.materialBeans?.size} ${it.getMaterialNameByCategoryId()}")
            // Value 0 hides the tag, 1 shows the video tag and 2 shows the VIP tag. Any other
            // value leaves the tag as the previous bind set it.
            when (it.adLock) {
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

            // Without a first material, both the preloads and the container sizing are skipped, so
            // the title container stays hidden.
            it.materialBeans?.firstOrNull()?.let { bannerBean ->
                // Warm the cache for the banner and the icon at their original size
                Glide.with(context).asBitmap().load(bannerBean.banner).preload()
                Glide.with(context).asBitmap().load(bannerBean.showIcon).preload()
                val cl_download = helper.getView<ConstraintLayout>(R.id.cl_download)
                val cl_title_content = helper.getView<ConstraintLayout>(R.id.cl_title_content)
                // The inner launch moves the work to the main thread after convert returns, so the
                // title container's width and height are read at that later time.
                GlobalScope.launch(Dispatchers.IO) {
                    launch(Dispatchers.Main) {
                        // The download container takes the title container's current width and
                        // height, so the two occupy the same size.
                        val cllp = cl_download.layoutParams.apply {
                            width = cl_title_content.width
                            height = cl_title_content.height
                        }
                        cl_download.layoutParams = cllp

                        cl_title_content.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
