/*
 * Helpers around ad loading: reportFailedAd logs a failed result's details and then throws
 * AdLoadFailException, logAdLoadStart logs the placement only while the coroutine is active, and
 * isLoadFailure lets catch sites recognise that exception.
 */
package com.sysalor.ad.adbase.interfaces

import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdLoadFailException
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import common.log.AdLog
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

fun AdResult.reportFailedAd() {
    AdConfigManager.instance.isDebug()
    // Results other than FailAdResult return without logging or throwing.
    if (this !is AdResult.FailAdResult) {//只关心失败结果
        return
    }
    AdLog.error(
        "广告",
        "-------------------------------------------------------------------"
    )
    AdLog.error("广告", "广告加载失败")
    AdLog.error(
        "广告",
        "广告商:${adBean.advertiser}"
    )
    AdLog.error("广告", "广告位:${adBean.placement}")
    AdLog.error("广告", "广告ID:${adBean.id}")
    AdLog.error("广告", "广告类型:${adBean.adType}")
    AdLog.error("广告", "错误信息:${msg}")
    AdLog.error(
        "广告",
        "-------------------------------------------------------------------"
    )
    // Throwing turns the failure into an exception that callers can detect with isLoadFailure.
    throw AdLoadFailException()
}

suspend fun AdBean.logAdLoadStart() {
    if (coroutineContext.isActive) {
        AdConfigManager.instance.isDebug()
        AdLog.debug("广告", "开始加载:${placement}广告")
    }
}

 fun Throwable.isLoadFailure()= this is AdLoadFailException
