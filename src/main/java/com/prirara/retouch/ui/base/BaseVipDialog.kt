/*
 * Base for subscription dialogs. pay starts GooglePayManager with this dialog as the listener, and
 * onPayResult sorts the billing response code into success, cancel or failure hooks. Analytics
 * record the page start in onCreate, a successful subscription on OK, and the page close in
 * onDestroy only for non-VIP users. GooglePayManager is cleared when the view is destroyed.
 */
package com.prirara.retouch.ui.base

import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.sysalor.common.R
import com.sysalor.common.analytics.analysis
import lib.pay.google.billing.model.callback.PayResultListener
import com.prirara.retouch.App
import com.prirara.retouch.pay.google.GooglePayManager

abstract class BaseVipDialog : BaseDialogFragment(), PayResultListener {

    abstract fun onPaySuccess()

    abstract fun onPayFailed()

    abstract fun onPayCanceled()

    abstract fun getAnalyticsPageType(): Int

    override fun onPayResult(resultCode: Int, purchaseToken: String?, sku: String?) {
        // Only OK counts as success and is logged. USER_CANCELED goes to onPayCanceled, and every
        // other response code goes to onPayFailed.
        when (resultCode) {
            BillingClient.BillingResponseCode.OK -> {
                context?.analysis(
                    R.string.anal_vip,
                    getAnalyticsPageType(),
                    R.string.anal_sub_success
                )
                onPaySuccess()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                onPayCanceled()
            }
            else -> {
                onPayFailed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.analysis(
            R.string.anal_vip,
            getAnalyticsPageType(),
            R.string.anal_page_start
        )
    }

    override fun onDestroy() {
        // If App.instance.isVip is already true when the dialog is destroyed, no close event is
        // logged.
        if (!App.instance.isVip) {
            context?.analysis(
                R.string.anal_vip,
                getAnalyticsPageType(),
                R.string.anal_page_close
            )
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clearing runs before super when the dialog's view goes away.
        GooglePayManager.getInstance().clear()
        super.onDestroyView()
    }

    fun pay(skuId: String, skuType: String) {
        // The purchase starts in lifecycleScope, so it is cancelled with the dialog;
        // requireActivity throws if the dialog is no longer attached.
        launchInLifecycle {
            GooglePayManager.getInstance().pay(requireActivity(), skuId, skuType, this@BaseVipDialog)
        }
    }
}
