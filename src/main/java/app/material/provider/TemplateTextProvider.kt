/*
 * Binds view type 15, a template-text row, from the package's first material. It hides the
 * download icon and sets the placeholder background. It then loads the material's icon into the
 * image cropped with rounded corners and sets the ad-lock tag. Finally it posts showing the
 * download icon again to the main thread, so within one bind the icon is hidden and later reshown.
 */
package app.material.provider

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.config.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TemplateTextProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override val itemViewType: Int
        get() = 15

    override val layoutId: Int
        get() = R.layout.material_rv_item_template_text_item_provider

    override fun convert(
        helper: BaseViewHolder,
        bean: MaterialCenterMutipleEntity
    ) {
        bean.materialPackageBean?.let {
            // A null or empty list or a null first bean ends binding here, with the icon untouched.
            val materialBean = it.materialBeans?.firstOrNull() ?: return@convert
            val ivIcon = helper.getView<AppCompatImageView>(R.id.iv_download)
            // The icon is hidden first and made visible again only by the coroutine at the end of
            // this bind.
            ivIcon.visibility = View.GONE

            // 使用Glide加载图片
            if (AppConfig.placeholderSize.resIdPlaceholder != 0) {
                // The placeholder is skipped when its resource id is zero, leaving the current
                // background.
                helper.setBackgroundResource(
                    R.id.iv_image,
                    AppConfig.placeholderSize.resIdPlaceholder
                )
            }
            // Crop runs before rounding, so corners are cut on the already cropped image.
            Glide.with(context)
                .load(materialBean.iconPath)
                .transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.x20).toInt(),
                        0
                    )
                ).into(helper.getView<ImageView>(R.id.iv_image))

            // 设置Tag标签
            when (materialBean.adLock) {
                // Value 0 hides the tag, 1 shows the video tag and 2 shows the VIP tag. Other
                // values change nothing.
                0 ->
                    helper.setGone(R.id.iv_vip_tag, true)
                1 ->
                    helper.setGone(R.id.iv_vip_tag, false)
                        .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_video)
                2 ->
                    helper.setGone(R.id.iv_vip_tag, false)
                        .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_vip)
            }

            // The visibility change runs on the main thread after convert returns.
            GlobalScope.launch(Dispatchers.IO) {
                launch(Dispatchers.Main) {
                    ivIcon.visibility = View.VISIBLE
                }
            }
        }
    }
}
