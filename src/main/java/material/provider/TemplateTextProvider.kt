/*
 * Binds a template-text row (view type 15) from the first material of its package. It shows that
 * material's icon with a center crop and rounded corners over the optional corner placeholder. It
 * sets the VIP/video badge from adLock and fixes the action icon to delete. Rows with no package,
 * no material list or an empty list are skipped entirely.
 */
package material.provider

import app.config.AppConfig
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.widget.ImageView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class TemplateTextProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {

    override val itemViewType: Int
        get() = 15

    override val layoutId: Int
        get() = R.layout.material_rv_item_manage_template_text_item

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        // firstOrNull covers a null package, a null list and an empty list with one early return.
        val materialBean = item.materialPackageBean?.materialBeans?.firstOrNull() ?: return

        // Only a non-zero placeholder resource is applied.
        if (AppConfig.placeholderSize.resIdCorner != 0) helper.setBackgroundResource(
            R.id.iv_image,
            AppConfig.placeholderSize.resIdCorner
        )

        // The corner radius is the x20 dimension converted to whole pixels, with no margin.
        Glide.with(context)
            .load(materialBean.iconPath)
            .transform(
                CenterCrop(), RoundedCornersTransformation(context.resources.getDimension(R.dimen.x20).toInt(), 0)
            )
            .into(helper.getView<ImageView>(R.id.iv_image))

        // Badge mapping: 0 hides it, 1 shows the video tag, 2 shows the VIP tag.
        when (materialBean.adLock) {
            0 -> helper.setGone(R.id.iv_vip_tag, true)

            1 -> helper.setGone(R.id.iv_vip_tag, false)
                .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_video)

            2 -> helper.setGone(R.id.iv_vip_tag, false)
                .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_vip)
        }


        // The action icon is always the delete drawable.
        helper.setImageResource(R.id.iv_download, R.drawable.material_ic_mange_delete)
    }
}
