/*
 * Opens the VIP subscription screens for the component service interface. The four launcher
 * factories wrap the caller with the activity class to open. The toVip methods each build an
 * explicit intent with the click position under "intent_click_position" and start it with the
 * given request code. The Activity variants deliver the result to that activity, and the Fragment
 * variants to that fragment's onActivityResult.
 */
package app.service.googlepay

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.Fragment
import app.launcher.VipIntentLauncher
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.vip.SubscriptionVipService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.activity.vip.VipRemoveAdTipsActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

@AutoService(SubscriptionVipService::class)
class VipSubscriptionServiceImpl : SubscriptionVipService {
    /**
     * The four launchers differ only in the activity they open. Each reports a Boolean
     * result.
     */
    override fun mainSubVipLauncher(caller: ActivityResultCaller): BaseActivityResultLauncher<Intent, Boolean> {
        return VipIntentLauncher(caller, VipMainSubscriptionActivity::class.java)
    }

    override fun promotionSubVipLauncher(caller: ActivityResultCaller): BaseActivityResultLauncher<Intent, Boolean> {
        return VipIntentLauncher(caller, VipPromotionActivity::class.java)
    }

    override fun propagandaSubVipLauncher(caller: ActivityResultCaller): BaseActivityResultLauncher<Intent, Boolean> {
        return VipIntentLauncher(caller, VipPropagandaActivity::class.java)
    }

    override fun removeAdSubVipLauncher(caller: ActivityResultCaller): BaseActivityResultLauncher<Intent, Boolean> {
        return VipIntentLauncher(caller, VipRemoveAdTipsActivity::class.java)
    }

    override fun toVipActivity(activity: Activity, clickPosition: Int, requestCode: Int) {
        val intent = Intent(activity, VipMainSubscriptionActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The fragment must be attached: its context is null otherwise, and startActivityForResult
     * needs a host.
     */
    override fun toVipActivityForResult(fragment: Fragment, clickPosition: Int, requestCode: Int) {
        val intent = Intent(fragment.context, VipMainSubscriptionActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * This matches toVipActivity, but it opens the promotion screen.
     */
    override fun toVipPromotionActivity(activity: Activity, clickPosition: Int, requestCode: Int) {
        val intent = Intent(activity, VipPromotionActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun toVipPromotionActivityForResult(fragment: Fragment, clickPosition: Int, requestCode: Int) {
        val intent = Intent(fragment.context, VipPromotionActivity::class.java)
        intent.putExtra("intent_click_position", clickPosition)
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Subscribes to an empty Observable, which completes at once. Callers get a finished
     * Disposable, and no info is fetched.
     */
    override fun updateVipInfo(): Disposable {
        return Observable.empty<String>().subscribe()
    }
}
