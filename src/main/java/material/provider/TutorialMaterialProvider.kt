/*
 * Binds a tutorial row (view type 102). When the package has a first material, that material's
 * favorite count, its preview image and a title are shown. The description text is split on '#'
 * into a title and an optional subtitle. A level image loads from the package's main picture, and
 * the delete icon is set on every bind. The preview uses a larger corner radius (x30) than the
 * other providers.
 */
package material.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.widget.ImageView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class TutorialMaterialProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {

    override val itemViewType: Int
        get() = 102

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item_tutorial

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        // Null when the package or its list is null; the rows below then skip the
        // material-specific views.
        val materialBean = item.materialPackageBean?.materialBeans?.get(0)

        // Only the count, preview and texts depend on the material; the level image and the delete
        // icon below are set on every bind.
        if (materialBean != null) {
            helper.setText(
                R.id.tv_favorite_count,
                materialBean.favor.toString()
            )

            Glide.with(context)
                .load(materialBean.iconPath)
                .transform(
                    CenterCrop(), RoundedCornersTransformation(context.resources.getDimension(R.dimen.x30).toInt(), 0)
                )
                .into(helper.getView<ImageView>(R.id.iv_image))

            materialBean.themeDescription?.let {
                // For example, "Intro#Step one" sets the title "Intro" and shows "Step one".
                // "Intro" alone sets the title and hides the subtitle. Any text after a second '#'
                // is ignored.
                val split = it.split("#")

                if (split.isNotEmpty()) {
                    // 标题
                    helper.setText(R.id.tv_title, split[0])
                    if (split.size >= 2) {
                        helper.setText(R.id.tv_desc, split[1])
                        helper.setVisible(R.id.tv_desc, true)
                    } else {
                        helper.setVisible(R.id.tv_desc, false)
                    }
                }
            }
        }


        // 等级图标
        Glide.with(context).load(item.materialPackageBean?.themePackageMainPic)
            .into(helper.getView<ImageView>(R.id.iv_level))

        // The action icon is always the delete drawable.
        helper.setImageResource(R.id.iv_download, R.drawable.material_ic_mange_delete)

    }
}
