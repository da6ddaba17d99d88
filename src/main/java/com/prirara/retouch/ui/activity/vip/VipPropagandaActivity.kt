/*
 * Shows a full-screen VIP sales page that hosts VipPropagandaSubFragment with a fade and a
 * translucent status bar. Leaving the page first goes through a check. VIP users, and users not
 * eligible for a free trial, leave at once with RESULT_OK. Anyone else gets a recorded free-trial
 * count and a free-trial offer, and accepting that offer leads to onPaySuccess.
 */
package com.prirara.retouch.ui.activity.vip

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.commit
import com.jaeger.library.StatusBarUtil
import com.prirara.retouch.App
import com.prirara.retouch.ui.fragment.vip.propaganda.VipPropagandaSubFragment
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.delay

class VipPropagandaActivity : BaseVipActivity() {
    override fun getAnalysisId(): Int = R.string.anal_propaganda

    override fun onPaySuccess() {
        launchInLifecycle{
            delay(200)
            // Calls the overridden onBackPressed, so this exit runs through its checks again
            // instead of closing directly.
            setResult(RESULT_OK)
            onBackPressed()
        }
    }

    override fun onPayFailed() {

    }

    override fun onPayCancelled() {

    }

    override fun onBackPressed() {
        // Every branch sets RESULT_OK before closing, and super.onBackPressed is used so the
        // override does not call itself again.
        launchInLifecycle{
            if (App.getInstance().isVip) {
                setResult(Activity.RESULT_OK)
                super.onBackPressed()
                return@launchInLifecycle
            }
            if (!subscriptionViewModel.showFreeTrial()) {
                setResult(Activity.RESULT_OK)
                super.onBackPressed()
                return@launchInLifecycle
            }
            // The count is recorded before the offer opens, so it rises on each back press that
            // reaches the offer, whether accepted or not.
            subscriptionViewModel.recordFreeTrialCount()
            freeTrialLauncher.launch("") { success ->
                if (success) {
                    onPaySuccess()
                } else {
                    setResult(Activity.RESULT_OK)
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_propaganda)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        supportFragmentManager.commit {
            setCustomAnimations(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
            replace(R.id.fcv_fragment, VipPropagandaSubFragment())
        }
    }
}
