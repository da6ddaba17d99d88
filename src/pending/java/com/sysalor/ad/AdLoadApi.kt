/*
 * Turns ad configurations into a Flow of AdResult, choosing one load manager by the advertiser of
 * the first configuration. loadAdByPlacements collects configurations for placement ids from
 * GlobalAdManager and passes them to loadAd. Whenever ads are globally off, the list is null or
 * empty, or no manager matches, the caller gets a one-item EmptyAdResult flow instead. Otherwise
 * the manager's flow is wrapped so AdConfigManager refreshes its config around the load, and a
 * thrown error becomes an EmptyAdResult.
 */
package com.sysalor.ad

import android.content.Context
import ads.sdk.core.manager.GlobalAdManager
import ads.sdk.core.manager.load.AdLoadManager
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.admob.AdMobAdLoadManager
import common.ext.log
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive

internal class AdLoadApi {

    /**
     * Shared by every early exit: emits exactly one result with a blank AdBean and noAdReason 2.
     */
    fun emptyResultFlow(message: String): Flow<AdResult.EmptyAdResult> =
        flowOf(
            AdResult.EmptyAdResult(
                adBean = AdBean(),
                noAdReason = 2,
                message = message
            )
        )

    fun managerForResult(result: AdResult.SuccessAdResult): AdLoadManager? =
        managerForAdvertiser(result.adBean.advertiser)

    /**
     * Matching is exact, so only the string "admob" yields a manager, and a new instance is
     * created per call.
     */
    fun managerForAdvertiser(advertisers: String): AdLoadManager? =
        when (advertisers) {
            "admob" -> AdMobAdLoadManager()
            else -> null
        }

    /**
     * 按照传入的广告配置加载广告，由第一个配置的广告提供商决定使用的加载管理类
     *
     * @param adBeans 广告配置集合
     * @return flow
     */
    suspend fun loadAd(context: Context, adBeans: List<AdBean>?): Flow<AdResult> {
        // 广告全局配置
        if (!AdConfigManager.getInstance().openAd) {
            "广告".log("广告已全局关闭 AdApiManager.instance.openAd is false")
            return emptyResultFlow("广告已全局关闭 AdApiManager.instance.openAd is false")
        }
        // 广告加载配置
        if (!adBeans.isNullOrEmpty()) {
            // Only the first bean decides the manager: for advertisers [admob, x], all beans go to
            // the AdMob manager.
            val adType = adBeans[0].advertiser
            val adManager = managerForAdvertiser(adType)
            if (adManager != null) {
                return adManager
                    .loadAd(context, adBeans.toMutableList())
                    .onStart {
                        // The refresh is skipped once the collecting coroutine is no longer
                        // active.
                        if (coroutineContext.isActive) {
                            AdConfigManager.getInstance().refreshConfig()
                        }
                    }
                    .onCompletion {
                        if (coroutineContext.isActive) {
                            AdConfigManager.getInstance().refreshConfig()
                        }
                    }
                    .catch {
                        // A failed load ends with an EmptyAdResult, so the collector still gets
                        // an answer.
                        if (coroutineContext.isActive) {
                            AdConfigManager.getInstance().refreshConfig()
                        }
                        emitAll(emptyResultFlow(it.toString()))
                    }
            } else {
                "广告".log("AdManager 为空，请检查 广告提供商:${adBeans[0].advertiser}")
                return emptyResultFlow("AdManager is null")
            }
        } else {
            return emptyResultFlow("adBeans 集合为空")
        }
    }

    /**
     * 按广告位id进行加载
     * @return flow
     */
    suspend fun loadAdByPlacements(context: Context, vararg placements: String): Flow<AdResult> {
        val adBeans = mutableListOf<AdBean>()
        // Unknown placement ids add nothing, and repeated ids add their beans twice; with no
        // matches loadAd gets an empty list.
        for (p in placements) {
            adBeans.addAll(
                GlobalAdManager.getInstance().adBeansMap[p] ?: emptyList()
            )
        }
        return loadAd(context, adBeans)
    }
}
