/*
 * Backs the subscription screen: it loads VIP products and the VIP strategy, formats SKU price
 * text, works out the active subscription's end date and decides whether to show the free-trial
 * offer. The selected product lives in selectedItemState, which observers read through
 * selectedItem. Loading the main product list seeds that selection with the first item flagged
 * select, and selectSubItem replaces it later. Free-trial gating pairs recordFreeTrialCount, which
 * bumps today's extraCount, with showFreeTrial, which checks that count against a limit of two per
 * day and a remote switch. Repository reads run on Dispatchers.IO, while billing and remote-config
 * calls run on the caller's context.
 */
package com.prirara.retouch.viewmodels.vip

import android.app.Application
import android.text.TextUtils
import lib.pay.google.billing.model.MagiCutSkuDetail
import com.sysalor.common.R
import com.sysalor.common.util.StringUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prirara.retouch.App
import com.prirara.retouch.bean.vip.PurchasesBean
import com.prirara.retouch.bean.vip.VipStrategyBean
import com.prirara.retouch.bean.vip.VipSubItemBean
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.vip.SubscriptionVipRepository
import com.prirara.retouch.viewmodels.LifecycleAndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Calendar

class SubscriptionVipViewModel(application: Application) :
    LifecycleAndroidViewModel(application) {

    /**
     * Source of the current selection; it stays null until a list load or selectSubItem sets it.
     */
    val selectedItemState = MutableStateFlow<VipSubItemBean?>(null)
    var selectedItem: StateFlow<VipSubItemBean?> = selectedItemState

    suspend fun getMainSubscriptionVipProductLists(): MutableList<VipSubItemBean> {
        val subRepository = SubscriptionVipRepository.instance
        val mainSubscriptionVipProductLists =
            withContext(Dispatchers.IO) { subRepository.getMainSubscriptionVipProductLists() }
        // Only the first flagged item is selected; if none is flagged, the previous selection is
        // kept.
        val vipSubItemBean =
            mainSubscriptionVipProductLists.firstOrNull { vipSubItemBean -> vipSubItemBean.select }
        if (vipSubItemBean != null) {
            selectSubItem(vipSubItemBean)
        }
        return mainSubscriptionVipProductLists
    }

    /**
     * Returns (button label, price line). Without a trial period the button shows the start text;
     * with one, the period is parsed to days, so a result of 7 becomes "7 " plus the days string
     * inside the free-trial text.
     */
    fun getSkuDisplayText(magiCutSkuDetail: MagiCutSkuDetail): Pair<String, String> {
        val subRepository = SubscriptionVipRepository.instance
        val tryLabel = if (TextUtils.isEmpty(magiCutSkuDetail.subFreeTrialPeriod)) {
            App.getApp().getString(R.string.start)
        } else {
            val subFreeTrialPeriodDays =
                StringUtil.parseDuration(magiCutSkuDetail.subFreeTrialPeriod) //解析试用周期至天数
            App.getApp()
                .getString(R.string.free_trial,
                    "$subFreeTrialPeriodDays ${App.getApp().getString(R.string.days)}")
        }
        val subscriptionPeriodDays =
            StringUtil.parseDuration(magiCutSkuDetail.subscriptionPeriod ?: "") //解析订阅周期至天数

        // Both branches pass the price and the repository's label for the period days; only the
        // template changes, depending on whether a trial exists.
        val priceLabel = if (TextUtils.isEmpty(magiCutSkuDetail.subFreeTrialPeriod)) {
            App.getApp().getString(R.string.a250,
                magiCutSkuDetail.price,
                with(subRepository) { subscriptionPeriodDays.getPeriodLabel() })
        } else {
            App.getApp().getString(R.string.trial_ends_vip_after,
                magiCutSkuDetail.price,
                with(subRepository) { subscriptionPeriodDays.getPeriodLabel() })
        }
        return Pair(tryLabel, priceLabel)
    }

    suspend fun getVipProductBySkuId(skuId: String): VipSubItemBean? {
        val subRepository = SubscriptionVipRepository.instance
        return withContext(Dispatchers.IO) {
            subRepository.getVipProductBySkuId(skuId)
        }
    }

    /**
     * Only the first returned subscription is used. Its end time is the purchase time plus the
     * SKU's period in days, so a 30-day period bought at time T ends at T plus 30 calendar days
     * via Calendar.DATE.
     */
    suspend fun getVipPurchaseInfo(): PurchasesBean? {
        val queryMySubPurchases = GooglePayManager.getInstance().queryMySubPurchases()
        // No purchases yields an empty bean rather than null; null comes back only when the first
        // entry is null.
        if (queryMySubPurchases == null || queryMySubPurchases.isEmpty()) {
            return PurchasesBean()
        }
        try {
            val purchasesBean = queryMySubPurchases[0] ?: return null
            val magiCutSkuDetail = GooglePayManager.getInstance()
                .queryMagiCutSkuDetail(purchasesBean.productType, purchasesBean.productId)
            val subPeriodDays = StringUtil.parseDuration(magiCutSkuDetail?.subscriptionPeriod)
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = purchasesBean.purchaseTime
            calendar.add(Calendar.DATE, subPeriodDays)
            purchasesBean.endTime = calendar.timeInMillis
            return purchasesBean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return PurchasesBean()
    }

    suspend fun getVipStrategy(): VipStrategyBean {
        return RemoteConfig.INSTANCE.getVipStrategyConfig()
    }

    fun selectSubItem(vipSubItemBean: VipSubItemBean) {
        selectedItemState.value = vipSubItemBean
    }

    /**
     * Counts one more free-trial offer in today's usage row, the count showFreeTrial reads. With
     * no row for today nothing is counted.
     */
    suspend fun recordFreeTrialCount() {
        val appDataInfoRepository = AppDataInfoRepository.getInstance()
        val todayData = appDataInfoRepository.getTodayData() ?: return
        todayData.extraCount++
        withContext(Dispatchers.IO) { appDataInfoRepository.insertData(todayData) }
    }

    suspend fun showFreeTrial(): Boolean {
        try {
            // If the remote flag cannot be read, the offer defaults to enabled.
            val remoteConfigSwitch = try {
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                firebaseRemoteConfig.getBoolean("Redeem_VIP_switch")
            } catch (e: Throwable) {
                true
            }
            if (!remoteConfigSwitch) {
                return false
            }
            val appDataInfoRepository = AppDataInfoRepository.getInstance()
            val todayData = appDataInfoRepository.getTodayData()
            // With no row for today the count is zero, so the offer shows until two have been
            // recorded that day.
            val redeemCount = todayData?.extraCount ?: 0
            return redeemCount < 2
        } catch (e: Exception) {
            return false
        }
    }

}
