/*
 * Turns a callback-based ad conversion into a suspending call that returns the first successful
 * AdResult. A callbackFlow installs a listener on the AdConverter, starts the conversion and emits
 * the result. A failed result is logged and thrown as AdLoadFailException, which retry catches by
 * collecting the flow again, which re-runs convert.
 */
package com.sysalor.ad.adbase.interfaces

import android.content.Context
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.exception.AdLoadFailException
import app.ad.convert.AdConverter
import app.ad.listener.AdResultListener
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import common.log.logDebug
import common.log.logInfo

object AdLoader {
    suspend fun loadByStrategy(request: AdConverter, context: Context, adBean: AdBean): AdResult = coroutineScope {
        callbackFlow<AdResult> {
            // The listener is set before convert is called so that a result delivered
            // synchronously is not lost.
            request.listener = object : AdResultListener {
                override fun onResult(adResult: AdResult) {
                    if (isActive) {
                        trySend(adResult)
                    }
                    // Each attempt uses the first result only, so the listener is detached right
                    // after it.
                    request.listener = null
                }
            }
            request.convert(context, adBean)
            // Suspends until first() cancels the flow after one emission.
            awaitClose {
                request.listener = null
            }
        }.onEach {
            AdConfigure.instance.logger.apply {
                if (it is AdResult.FailAdResult) {
                    logDebug("广告", "-------------------------------------------------------------------")
                    logDebug("广告", "广告加载失败")
                    logDebug("广告", "广告商:${it.adBean.advertiser}")
                    logDebug("广告", "广告位:${it.adBean.placement}")
                    logDebug("广告", "广告ID:${it.adBean.id}")
                    logDebug("广告", "广告类型:${it.adBean.adType}")
                    logDebug("广告", "错误信息:${it.msg}")
                    logDebug("广告", "-------------------------------------------------------------------")

                    //这里进行抛出异常
                    throw AdLoadFailException()
                }
            }
        }.onStart {
            if (coroutineContext.isActive) {
                AdConfigure.instance.logger.apply {
                    logInfo("广告", "开始加载:${adBean.placement}广告")
                }
            }
        }.retry(adBean.numberOfRetries) {
            logDebug("广告", "广告进入retry重试")
            // Only load failures are retried; any other exception reaches the caller at once.
            it is AdLoadFailException
        }.first()
    }
}
