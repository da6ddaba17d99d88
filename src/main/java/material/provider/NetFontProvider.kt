/*
 * Binds a downloaded network-font row (view type 13). The lock badge follows the adLock of the
 * package's first material. If that material has no icon path, a coroutine on the main dispatcher
 * renders a font preview through showFontTypeface. Otherwise the name text is hidden and the icon
 * is loaded into a TintedDrawableTarget, which tints the image before showing it. Each icon view
 * keeps its current Glide target in a view tag, so a rebind can cancel the earlier request before
 * starting a new one. The corner placeholder from AppConfig is shown until the tinted image
 * replaces it.
 */
package material.provider

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.adapter.management.provider.showFontTypeface
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.config.AppConfig

class NetFontProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override val itemViewType: Int
        get() = 13

    override val layoutId: Int
        get() = R.layout.material_e_rv_item_net_font_mange

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        // Rows without a package bean are left untouched.
        if (item.materialPackageBean == null) return

        // Same badge mapping as the package rows (0 hidden, 1 video, 2 VIP), but read from the
        // first material rather than the package.
        when (item.materialPackageBean?.materialBeans?.get(0)?.adLock) {
            0 -> helper.setGone(R.id.iv_material_tag, true)
            1 -> helper.setGone(R.id.iv_material_tag, false)
                .setImageResource(R.id.iv_material_tag, R.drawable.material_tag_video)

            2 -> helper.setGone(R.id.iv_material_tag, false)
                .setImageResource(R.id.iv_material_tag, R.drawable.material_tag_vip)
        }

        helper.setImageResource(R.id.iv_download, R.drawable.material_ic_mange_delete)

        // A null or empty icon path picks the typeface preview; a present path picks the image
        // branch.
        if (item.materialPackageBean?.materialBeans?.get(0)?.iconPath.isNullOrEmpty()) {
            // 没有图标时在协程中显示字体预览
            GlobalScope.launch(Dispatchers.Main) { showFontTypeface(helper, item) }
        } else {
            // Text and icon visibility are switched here because a recycled view may still show
            // the other branch's state.
            helper.setVisible(R.id.tv_name, false)
            helper.setVisible(R.id.iv_icon, true)

            // The target from an earlier bind is cleared first, so a slow earlier load cannot land
            // in this recycled view.
            val iconView = helper.getView<AppCompatImageView>(R.id.iv_icon)
            (iconView.getTag(R.id.iv_icon) as? Target<*>)?.let { Glide.with(context).clear(it) }

            // The placeholder background stays until the target's success callback clears it.
            if (AppConfig.placeholderSize.resIdCorner != 0) iconView.setBackgroundResource(
                AppConfig.placeholderSize.resIdCorner
            )

            // Corner radius comes from dimen x20 with zero margin.
            // The target tints the icon before showing it.
            val iconTarget = Glide.with(context)
                .load(item.materialPackageBean?.materialBeans?.get(0)?.iconPath)
                .transform(RoundedCornersTransformation(context.resources.getDimension(R.dimen.x20).toInt(), 0))
                .into(TintedDrawableTarget(this, iconView))
            // Storing the target under the view's own id lets the next bind find and clear it.
            iconView.setTag(R.id.iv_icon, iconTarget)
        }
    }
}
