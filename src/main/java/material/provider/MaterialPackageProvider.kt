/*
 * Binds a material-package row in a multi-type list; subclasses only choose the layout and view
 * type. Binding reads the package bean and does nothing when it is null. It fills the cover image,
 * the title, a "count plus category name" line, a lock badge and the delete icon. The cover
 * background comes from AppConfig.placeholderSize, so that setting must be in place before rows
 * are bound. Image loading goes through Glide with a center crop and rounded corners.
 */
package material.provider

import app.config.AppConfig
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.getMaterialNameByCategoryId
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

abstract class MaterialPackageProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        item.materialPackageBean?.let { bean ->
            var pic = bean.themeImage

            // A resId of 0 means no placeholder, so the background is only set for a real
            // resource.
            if (AppConfig.placeholderSize.resIdCorner != 0) helper.setBackgroundResource(
                R.id.iv_image,
                AppConfig.placeholderSize.resIdCorner
            )

            // When the package has no theme image, the icon of its first material is used as the
            // cover.
            if (pic.isNullOrEmpty()) {
                pic = bean.materialBeans?.get(0)?.iconPath
            }

            Glide.with(context)
                .load(pic)
                .transform(CenterCrop(), RoundedCornersTransformation(context.resources.getDimension(R.dimen.x20).toInt(), 0))
                .into(helper.getView<ImageView>(R.id.iv_image))


            // 标题
            helper.setText(
                R.id.tv_title,
                bean.themePackageDescription
            )

            // The title view is hidden when the description is null or empty, so an empty title
            // takes no space.
            helper.setGone(R.id.tv_title, bean.themePackageDescription.isNullOrEmpty())

            // 共几个素材
            val materialSize = bean.materialBeans?.size ?: 0
            // For example, a package with 3 materials shows "3 " followed by the name resolved
            // from its category id; a null list counts as 0.
            helper.setText(
                R.id.tv_desc,
                "$materialSize ${bean.getMaterialNameByCategoryId()}"
            )

            // 会员/视频标签
            when (bean.adLock) {
                // adLock 0 hides the badge, 1 shows the video badge and 2 shows the VIP badge; any
                // other value leaves the badge as it was.
                0 -> helper.setGone(R.id.iv_material_tag, true)
                1 -> helper.setGone(R.id.iv_material_tag, false)
                    .setImageResource(R.id.iv_material_tag, R.drawable.material_tag_video)

                2 -> helper.setGone(R.id.iv_material_tag, false)
                    .setImageResource(R.id.iv_material_tag, R.drawable.material_tag_vip)
            }

            // In this list the action icon is always the delete drawable, not a download state.
            helper.setImageResource(R.id.iv_download, R.drawable.material_ic_mange_delete)
        }
    }
}
