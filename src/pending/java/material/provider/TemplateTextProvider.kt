package material.provider

import app.config2.AppConfig
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import g.e.a.b
import g.e.a.l.s.c.i
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Binds template text items, view type 15, from the first material of the package.
 */
class TemplateTextProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {

    override fun getItemViewType(): Int {
        return 15
    }

    override fun getLayoutId(): Int {
        return R.layout.material_rv_item_manage_template_text_item
    }

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        // Binds nothing when the package, its list or its first entry is null.
        val materialBean = item.materialPackageBean?.materialBeans?.get(0) ?: return

        // The corner background is set only when a non-zero resource is configured.
        if (AppConfig.placeholderSize.resIdCorner != 0) helper.setBackgroundResource(
            R.id.iv_image,
            AppConfig.placeholderSize.resIdCorner
        )

        // Corners are rounded with the radius from dimen x20 and zero margin.
        b.f(context)
            .i(materialBean.iconPath)
            .t(
                i(), RoundedCornersTransformation(context.resources.getDimension(R.dimen.x20).toInt(), 0)
            )
            .C(helper.getView(R.id.iv_image))

        // adLock 0 hides the tag, 1 shows video, 2 shows VIP; other values change nothing.
        when (materialBean.adLock) {
            0 -> helper.setGone(R.id.iv_vip_tag, true)

            1 -> helper.setGone(R.id.iv_vip_tag, false)
                .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_video)

            2 -> helper.setGone(R.id.iv_vip_tag, false)
                .setImageResource(R.id.iv_vip_tag, R.drawable.material_tag_vip)
        }


        // The download slot always shows the delete drawable.
        helper.setImageResource(R.id.iv_download, R.drawable.material_ic_mange_delete)
    }
}
