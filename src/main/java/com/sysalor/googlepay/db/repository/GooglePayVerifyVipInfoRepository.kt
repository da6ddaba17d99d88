/*
 * Asks a server to verify each stored subscription order and writes the result to the local
 * database. verifyVipInfo builds a flow that calls GooglePayApi.api.verifyPurchase once per bean,
 * in list order. It turns each response into a new GooglePayVipInfoBean that carries the order's
 * identifying fields, and VipInfoCollector stores it. Because emit waits for the collector, each
 * bean is stored before the next request is sent. An exception from verifyPurchase ends the flow
 * and skips the remaining beans.
 */
package com.sysalor.googlepay.db.repository

import com.sysalor.googlepay.api.GooglePayApi
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

class GooglePayVerifyVipInfoRepository {
    companion object {
        val instance: GooglePayVerifyVipInfoRepository by lazy { GooglePayVerifyVipInfoRepository() }
    }

    /**
     * @param googlePayVipInfoBeans 待验证的订阅订单
     */
    suspend fun verifyVipInfo(googlePayVipInfoBeans: List<GooglePayVipInfoBean>) {
        // The flow is cold: nothing is requested until collect runs it at the end of this method.
        // An empty list sends no request.
        flow {
            googlePayVipInfoBeans.forEach {
                val verifySubscriptionResponse = GooglePayApi.api.verifyPurchase(
                    it.orderId, it.productId, it.purchaseTime.toString(), it.purchaseToken)
                if (verifySubscriptionResponse.retCode == 1) {
					val bean = GooglePayVipInfoBean().also { updateBean ->
						updateBean.purchaseToken = it.purchaseToken
						updateBean.purchaseTime = it.purchaseTime
						updateBean.productId = it.productId
						updateBean.productType = it.productType
						updateBean.orderId = it.orderId
						updateBean.vipStatus = verifySubscriptionResponse.vip_status
						updateBean.notificationType = verifySubscriptionResponse.notification_type
					}
					emit(bean)
                } else {
                    // 请求异常 更新vip状态为异常
                    val bean = GooglePayVipInfoBean().also { updateBean ->
						updateBean.purchaseToken = it.purchaseToken
						updateBean.purchaseTime = it.purchaseTime
						updateBean.productId = it.productId
						updateBean.productType = it.productType
						updateBean.orderId = it.orderId
						// notificationType 0 sends this bean down the update path in
						// VipInfoCollector.
						updateBean.vipStatus = 2
						updateBean.notificationType = 0
					}
					emit(bean)
                }
            }
        }
            .collect(VipInfoCollector())
    }

	class VipInfoCollector : FlowCollector<GooglePayVipInfoBean> {
		override suspend fun emit(value: GooglePayVipInfoBean) {
			// notificationType 13 goes through insertVipInfo, every other value (the 0 set on
			// failure too) through updateVipInfo; both store the product's row.
			if (value.notificationType == 13) {
				GooglePayDbRepository.getDatabase().insertVipInfo(value)
			} else {
				GooglePayDbRepository.getDatabase().updateVipInfo(value)
			}
		}
	}
}
