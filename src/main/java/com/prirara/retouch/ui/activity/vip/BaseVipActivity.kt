/*
 * Serves as the base for subscription screens. It logs page start, page close and purchase success
 * to two analytics streams: one keyed by the subclass's getAnalysisId, one keyed by the click
 * position read from the launching intent. pay starts a Google billing purchase with this activity
 * as the listener. onPayResult then routes each result code to one of the three abstract hooks.
 * onCreate must set clickPosition before any logging uses it.
 */
package com.prirara.retouch.ui.activity.vip

import android.os.Bundle
import androidx.activity.viewModels
import app.launcher.VipActivityLauncher
import com.sysalor.common.R
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.resToString
import com.prirara.retouch.App
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.viewmodels.vip.SubscriptionVipViewModel
import lib.pay.google.billing.model.callback.PayResultListener

abstract class BaseVipActivity : BaseActivity(), PayResultListener {
    val subscriptionViewModel by viewModels<SubscriptionVipViewModel>()
    /**
     * Stays 0 when the intent has no "intent_click_position" extra, so those events land under
     * position 0.
     */
    var clickPosition: Int = 0
    val freeTrialLauncher =
        VipActivityLauncher<VipFreeTrialActivity>(this, VipFreeTrialActivity::class.java)

    abstract fun getAnalysisId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clickPosition = intent.getIntExtra("intent_click_position", 0)

        analysis(R.string.anal_vip, getAnalysisId(), R.string.anal_page_start)
        analysis(
            R.string.anal_vip.resToString(),
            AnalyticsMap.from(clickPosition),
            R.string.anal_page_start.resToString()
        )
    }

    override fun onDestroy() {
        // Close events are skipped whenever App reports the user as VIP at destroy time.
        if (!App.instance.isVip) {
            analysis(R.string.anal_vip, getAnalysisId(), R.string.anal_page_close)
            analysis(
                R.string.anal_vip.resToString(),
                AnalyticsMap.from(clickPosition),
                R.string.anal_page_close.resToString()
            )
        }
        super.onDestroy()
    }

    abstract fun onPayCancelled()

    abstract fun onPayFailed()

    abstract fun onPaySuccess()

    // Result codes: 0 is success, 1 is cancelled, anything else counts as failed
    override fun onPayResult(resultCode: Int, skuId: String?, skuType: String?) {
        when (resultCode) {
            -1 -> {
                onPayFailed()
            }
            1 -> onPayCancelled()
            0 -> {
                // Success is logged to both streams before onPaySuccess runs, so subclass handling
                // cannot skip the event.
                analysis(R.string.anal_vip, getAnalysisId(), R.string.anal_sub_success)
                analysis(
                    R.string.anal_vip.resToString(),
                    AnalyticsMap.from(clickPosition),
                    R.string.anal_sub_success.resToString()
                )
                onPaySuccess()
            }
            else -> onPayFailed()
        }
    }

    fun pay(skuId: String, skuType: String) {
        analysis(
            R.string.anal_vip,
            getAnalysisId(),
            com.touchretouch.remove.photoretouch.retouch.R.string.anal_pay,
            R.string.anal_click
        )
        analysis(
            R.string.anal_vip.resToString(),
            AnalyticsMap.from(clickPosition),
            R.string.anal_pay_confirm.resToString(),
            R.string.anal_click.resToString()
        )

        launchInLifecycle {
            // This activity is passed both as the purchase host and as the PayResultListener, so
            // results come back through onPayResult.
            GooglePayManager.getInstance().pay(this@BaseVipActivity, skuId, skuType, this@BaseVipActivity)
        }
    }

    override fun onStop() {
        // Clears the shared billing manager every time the screen stops, not only when it is
        // destroyed.
        GooglePayManager.getInstance().clear()
        super.onStop()
    }

    override fun onBackPressed() {
        // RESULT_OK is set on back navigation even without a purchase.
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
