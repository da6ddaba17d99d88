/*
 * Binds view type 102, a tutorial row, from the package's first material. It shows the favourite
 * count and the rounded, cropped icon. It splits the theme description on "#" into title and
 * description. The level image is loaded from the package's main picture on every bind.
 */
package app.material.provider

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class TutorialMaterialProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override val itemViewType: Int
        get() = 102

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item_tutorial

    override fun convert(
        helper: BaseViewHolder,
        item: MaterialCenterMutipleEntity
    ) {
        item.materialPackageBean?.let {
            // Only the first material is read, and its content fills the row.
            it.materialBeans?.get(0)?.let { bean ->
                helper.setText(R.id.tv_favorite_count, bean.favor.toString())
                Glide.with(context).load(bean.iconPath).transform(
                    CenterCrop(), RoundedCornersTransformation(
                        context.resources.getDimension(R.dimen.x30)
                            .toInt(), 0
                    )
                )
                    .into(helper.getView<ImageView>(R.id.iv_image))

                // For example, "Intro#Step one#x" gives the title "Intro" and the description
                // "Step one", and later parts are ignored. The text "Intro" alone gives the title
                // and hides the description.
                var descStr = bean.themeDescription?.split(
                    "#"
                ) ?: emptyList()
                // The list is empty only when the description is null, and then the title and
                // description keep their previous values.
                if (descStr.isNotEmpty()) {
                    helper.setText(R.id.tv_title, descStr[0])
                    when {
                        descStr.size >= 2 -> {
                            helper.setText(R.id.tv_desc, descStr[1])
                                .setVisible(R.id.tv_desc, true)
                        }
                        else -> {
                            helper.setVisible(R.id.tv_desc, false)
                        }
                    }
                }
            }
        }
        // This load sits outside the let, so it runs even when the row has no package bean.
        Glide.with(context).load(item.materialPackageBean?.themePackageMainPic)
            .into(helper.getView<ImageView>(R.id.iv_level))
    }
}
