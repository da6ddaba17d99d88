/*
 * Forwards taps on a BaseQuickAdapter list to the host fragment, which selects the tapped
 * subscription item in its view model.
 */
package app.ui.vip

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.prirara.retouch.bean.vip.VipSubItemBean
import com.prirara.retouch.ui.fragment.vip.VipMainSubscriptionFragment

class VipItemClickListener(private val host: VipMainSubscriptionFragment) : OnItemClickListener {
    /**
     * The tapped view is ignored, and the view model is looked up again on every tap.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Every adapter item must be a VipSubItemBean, or this throws ClassCastException.
        host.getViewModel().select(adapter.getItem(position) as VipSubItemBean)
    }
}
