/*
 * Turns the remote VIP strategy config into Google Play subscription items for display, working on
 * the IO dispatcher. The main list queries details for the configured pay item IDs and the guide
 * product, orders them by config order, wraps each in a VipSubItemBean with a period label and
 * marks one as selected.
 */
package com.prirara.retouch.repositorys.vip

import com.sysalor.common.R
import com.sysalor.common.util.StringUtil
import com.prirara.retouch.App
import com.prirara.retouch.bean.vip.VipSubItemBean
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import lib.pay.google.billing.model.MagiCutSkuDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubscriptionVipRepository {

    companion object {
        val instance: SubscriptionVipRepository by lazy { SubscriptionVipRepository() }
    }

    /**
     * 1.  firebase 拿到支持的商品列表
     * 2.  通过VipStrategy 挑选商品
     */
    suspend fun getMainSubscriptionVipProductLists(): MutableList<VipSubItemBean> {
        return withContext(Dispatchers.IO) {
            val vipStrategyBean = RemoteConfig.INSTANCE.getVipStrategyConfig()
            val payItemList = vipStrategyBean.getPayItemList()
            val subIds = payItemList.filter { it.isNullOrEmpty() }
            val allSubDetails = GooglePayManager.getInstance()
                .queryMagiCutSkuDetails("subs", payItemList)
            val guideVipDetail = GooglePayManager.getInstance()
                .queryMagiCutSkuDetail("subs", vipStrategyBean.Guide_VIP)
            // Returns an empty list when no product details come back, even if the guide product
            // was found.
            if (allSubDetails.isNullOrEmpty()) {
                return@withContext ArrayList<VipSubItemBean>()
            }
            // Order the products as they appear in the strategy's pay item list
            val priorityMap = payItemList.withIndex().associate { (index, skuId) -> skuId to index }
            val sortedDetails = allSubDetails.sortedBy { skuDetail ->
                priorityMap[skuDetail.sku]
            }.toMutableList()

            val vipItemBeans = sortedDetails.map { productDetail ->
                val theImportantGuideProductId =
                    vipStrategyBean.Guide_VIP == productDetail.sku
                // The first argument is true only for the item whose SKU equals the strategy's
                // guide ID.
                VipSubItemBean(
                    theImportantGuideProductId,
                    parseSubPeriod(productDetail.subscriptionPeriod).getPeriodLabel() ?: "",
                    productDetail
                )
            }

            guideVipDetail?.let { skuDetails ->
                val firstOrNull = vipItemBeans.firstOrNull { it.magiCutSkuDetail.subscriptionPeriod == skuDetails.subscriptionPeriod }
                firstOrNull?.select = true
                firstOrNull?.guideVipPrice = skuDetails.price
                firstOrNull?.guideVipPriceAmountMicros = skuDetails.priceAmountMicros
            }

            // If nothing was selected, the first item becomes the default selection.
            if (vipItemBeans.none { it.select } && vipItemBeans.isNotEmpty()) {
                vipItemBeans[0].select = true
            }
            vipItemBeans.toMutableList()
        }

    }

    /**
     * Returns null when Play has no details for the SKU, and the result is never flagged as the
     * guide item.
     */
    suspend fun getVipProductBySkuId(skuId: String): VipSubItemBean? {
        return withContext(Dispatchers.IO) {
            val productDetail =
                GooglePayManager.getInstance().queryMagiCutSkuDetail("subs", skuId)
                    ?: return@withContext null
            VipSubItemBean(false, parseSubPeriod(productDetail.subscriptionPeriod).getPeriodLabel() ?: "", productDetail)
        }
    }

    /**
     * Any count other than 7, 180 or 365 falls back to the month label.
     */
    fun Int.getPeriodLabel() = when (this) {
        7 -> App.getInstance().getString(R.string.week)
        180 -> App.getInstance().getString(R.string.six_month)
        365 -> App.getInstance().getString(R.string.year)
        else -> App.getInstance().getString(R.string.month)
    }

    private fun parseSubPeriod(period: String): Int {
        return StringUtil.parseDuration(period)
    }

}
