/*
 * Wraps an optional GooglePayVipService, loaded once through AutoServiceUtil, and forwards each
 * suspend call to it.
 */
package com.prirara.retouch.service.vip.wrap

import app.service.googlepay.GooglePayVipService
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean

object GooglePayAccountHoldWrap {

    /**
     * Loaded lazily on first access and may be null; in that case every call below does nothing,
     * and the account hold check returns false.
     */
    val service by lazy {
        AutoServiceUtil.load(GooglePayVipService::class.java)
    }

    /** 是否处于account hold状态 */
    suspend fun isAccountHoldStatus(): Boolean = service?.isAccountHold() ?: false

    /** 查询本地数据库宝贝是否处于account hold状态*/
    suspend fun verifyLocalDatabasePurchaseAccountHold() {
        service?.syncPurchases()
    }

    /** 谷歌查询是否有处于account hold状态 */
    suspend fun verifyPurchaseAccountHoldStatus(purchaseList: List<GooglePayVipInfoBean>) {
        service?.saveVipInfos(purchaseList)
    }

    /** 更新是否已经显示过 经常处于暂停订阅状态弹窗 */
    suspend fun updateHasShowAccountHoldTips() {
        service?.clearVipInfo()
    }

    /** 上报购买状态 */
    suspend fun enjoyPurchaseReport(purchase: GooglePayVipInfoBean) {
        service?.reportPurchase(purchase)
    }

}
