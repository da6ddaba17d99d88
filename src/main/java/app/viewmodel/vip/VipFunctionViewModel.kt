/*
 * Builds the list of VIP feature entries, each a VipFunctionBean that pairs an app drawable with a
 * string from the common module's resources. The view model keeps no state, and every call to
 * getVipFunctions creates a new list.
 */
package app.viewmodel.vip

import com.prirara.retouch.bean.vip.VipFunctionBean
import com.prirara.retouch.repositorys.vip.SubscriptionVipHeadRepository
import com.touchretouch.remove.photoretouch.retouch.R

import androidx.lifecycle.ViewModel

class VipFunctionViewModel : ViewModel() {
    fun getVipFunctions(): List<VipFunctionBean> {
        SubscriptionVipHeadRepository.instance
        // The result is a fresh ArrayList holding seven entries in insertion order, so a caller
        // may change it without affecting later calls.
        val list = ArrayList<VipFunctionBean>()
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_filter, com.sysalor.common.R.string.hundred_filter))
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_sticker, com.sysalor.common.R.string.e_sticker))
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_atmosphere, com.sysalor.common.R.string.a005))
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_frame, com.sysalor.common.R.string.edit_tool_frame))
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_bg, com.sysalor.common.R.string.edit_list_background))
        list.add(VipFunctionBean(R.drawable.iv_vip_fun_quick_snap, com.sysalor.common.R.string.p159))
        list.add(VipFunctionBean(R.drawable.ic_vip_fun_theme, com.sysalor.common.R.string.a316))
        return list
    }
}
