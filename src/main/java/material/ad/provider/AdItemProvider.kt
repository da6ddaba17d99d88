/*
 * Binds ad rows of a multi-type material list into the fl_ad_content frame, using a native ad view
 * cached on the item when there is one, and otherwise building one from the item's ad request with
 * adLayoutId.
 */
package material.ad.provider

import android.widget.FrameLayout
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.ad.AdLoad
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity

class AdItemProvider(
    override val itemViewType: Int,
    override val layoutId: Int,
    var adLayoutId: Int
) : BaseItemProvider<MaterialCenterMutipleEntity>() {

    override fun convert(holder: BaseViewHolder, item: MaterialCenterMutipleEntity) {
        val byId = holder.getView<FrameLayout>(R.id.fl_ad_content)
        val adView = item.adView
        if (adView != null) {
            AdLoad.addAdView(byId, adView)
        } else {
            val adRequest = item.adRequest
            val adContentView = NativeAdViewHolder(context, adLayoutId).adView
            if (adRequest != null) {
                val nativeAdView = AdLoad.getNativeAdView(adRequest, adContentView)
                // The view is cached on the item, so the next bind of this item takes the first
                // branch.
                item.adView = nativeAdView
                AdLoad.addAdView(byId, nativeAdView)
            } else {
                // Clearing drops any ad left in the frame by an earlier bind of a recycled row.
                byId.removeAllViews()
            }
        }
    }

}
