/*
 * Routes a fragment to the VIP subscription screen for a result, which comes back to that fragment
 * under the caller's request code.
 */
package app.service.googlepay

import android.content.Intent
import androidx.fragment.app.Fragment
import com.sysalor.material.service.MaterialSubscriptionVipService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity

@AutoService(MaterialSubscriptionVipService::class)
class MaterialVipServiceImpl : MaterialSubscriptionVipService {
    override fun startToVip(fragment: Fragment, clickPosition: Int, requestCode: Int) {
        val intent = Intent(fragment.context, VipMainSubscriptionActivity::class.java)
        fragment.startActivityForResult(intent, requestCode)
    }
}
