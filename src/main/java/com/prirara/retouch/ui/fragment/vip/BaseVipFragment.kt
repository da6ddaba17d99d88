/*
 * Starts a Google Play subscription purchase through the GooglePayManager singleton. It turns the
 * result code into analytics events and into one of three abstract hooks that subclasses
 * implement. pay stores the analytics source in mAnalyticsFrom, logs a click event, then launches
 * the purchase with this fragment as the PayResultListener, so onPayResult reads the source saved
 * by the latest pay call. Subclasses also supply the fallback analytics label through
 * getAnalysisResId. Stopping the fragment clears the manager.
 */
package com.prirara.retouch.ui.fragment.vip

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.sysalor.common.R
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.resToString
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.base.BaseFragment
import com.prirara.retouch.viewmodels.vip.SubscriptionVipViewModel
import lib.pay.google.billing.model.callback.PayResultListener
import com.touchretouch.remove.photoretouch.retouch.R as AppR

abstract class BaseVipFragment : BaseFragment(), PayResultListener {

    val viewModel by activityViewModels<SubscriptionVipViewModel>()

    //分析-从哪里跳转过来
    private var mAnalyticsFrom = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun pay(skuId: String, skuType: String, analyticsFrom: Int) {
        mAnalyticsFrom = analyticsFrom
        // A nonzero source is mapped to a label through AnalyticsMap and logged as resolved
        // strings; a source of 0 falls back to the subclass's resource id, passed as a raw id.
        if (analyticsFrom != 0) {
            context?.analysis(
                R.string.anal_vip.resToString(),
                AnalyticsMap.from(analyticsFrom),
                AppR.string.anal_pay.resToString(),
                R.string.anal_click.resToString()
            )
        } else {
            context?.analysis(
                R.string.anal_vip,
                getAnalysisResId(),
                AppR.string.anal_pay,
                R.string.anal_click
            )
        }
        // The purchase call runs inside launchInLifecycle and needs an attached activity, because
        // requireActivity throws when the fragment has none.
        launchInLifecycle {
            GooglePayManager.getInstance()
                .pay(requireActivity(),skuId, skuType,this@BaseVipFragment)
        }
    }

    abstract fun getAnalysisResId(): Int

    // 0: succeeded, 1: cancelled, -1 and any other code: failed
    override fun onPayResult(resultCode: Int, skuId: String?, skuType: String?) {
        when (resultCode) {
            0 -> {
                if (mAnalyticsFrom != 0) {
                    context?.analysis(
                        R.string.anal_vip.resToString(),
                        AnalyticsMap.from(mAnalyticsFrom),
                        R.string.anal_sub_success.resToString()
                    )
                } else {
                    context?.analysis(
                        R.string.anal_vip,
                        getAnalysisResId(),
                        R.string.anal_sub_success
                    )
                }
                // Whatever mAnalyticsFrom holds, the success event is logged again with
                // getAnalysisResId, so with a source of 0 this same event is sent twice.
                context?.analysis(
                    R.string.anal_vip,
                    getAnalysisResId(),
                    R.string.anal_sub_success
                )

                onPaySucceeded()
            }
            1 -> {
                onPayCancelled()
            }
            -1 -> {
                onPayFailed()
            }
            else -> {
                onPayFailed()
            }
        }
    }

    abstract fun onPayFailed()

    abstract fun onPayCancelled()

    abstract fun onPaySucceeded()

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clears the shared manager each time the fragment stops, before the superclass's onStop runs.
     */
    override fun onStop() {
        GooglePayManager.getInstance().clear()
        super.onStop()
    }
}
