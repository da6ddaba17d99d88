/*
 * Keeps an in-memory list of successfully loaded ads, shared through one companion instance, and
 * hands them out by placement. preloadAd emits each requested placement that is under maxCacheSize
 * and allowed by AdLoad.isAvailable, loads those concurrently with flatMapMerge, and appends each
 * success to the cache. takeAd removes the entry it returns, so a cached ad is handed out once.
 * isAdReady reports a cached ad only for placements AdLoad says are configured.
 */
package com.sysalor.ad

import com.sysalor.ad.adbase.AdResult
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import util.logging.log

class AdManager {

    // 缓存大小
    var maxCacheSize = 1
    val cache = mutableListOf<AdResult.SuccessAdResult>()

    companion object {
        @JvmField
        val instance = AdManager()

        fun getInstance(): AdManager = instance
    }

    /**
     * 获取缓存的广告
     * 这里会从缓存中删除取出的广告
     */
    fun takeAd(adPlacementId: String): AdResult.SuccessAdResult? {
        // Picks the first cached entry for the placement in insertion order; when none matches,
        // null is returned and the cache is unchanged.
        var adResult = cache.find {
            it.adBean.placement == adPlacementId
        }
        adResult?.let {
            cache.remove(it)
        }
        logCache()
        return adResult
    }

    /**
     * 是否有缓存的广告
     */
    fun hasCachedAd(adPlacementId: String): Boolean {
        return cache.any { it.adBean.placement == adPlacementId }
    }

    /**
     * 打印缓存的广告信息
     */
    private fun logCache() {
        log("广告缓存", "当前缓存信息------>")
        cache.forEach {
            log("广告缓存", it.adBean.info())
        }
        log("广告缓存", "打印缓存信息结束------>")
    }

    fun isAdReady(adPlacementId: String): Boolean {
        return if (AdLoad.isConfigured(adPlacementId)) {
            hasCachedAd(adPlacementId)
        } else {
            false
        }
    }

    /**
     * 根据传入的 adPlacementIds 预加载广告，加载成功的广告加入缓存
     */
    suspend fun preloadAd(vararg adPlacementIds: String) {
        try {
            // Without an activity nothing is loaded and the call returns quietly.
            val activity = AdLoad.activity ?: return
            flow<String> {
                adPlacementIds.forEach { adPlacementId ->
                    // 根据当前缓存来过滤要进行加载的 Flow
                    val adResults = cache.filter {
                        it.adBean.placement == adPlacementId
                    }
                    // Example: with maxCacheSize 1 and one cached ad for a placement, 1 >= 1
                    // holds, so that placement is skipped.
                    if (adResults.size >= maxCacheSize) {
                        log("广告缓存", "${adPlacementId}已达到最大缓存数量")
                        return@forEach
                    }
                    // 需要过滤策略是否限制展示的广告，无效广告不进行预加载
                    if (!AdLoad.isAvailable(adPlacementId)) {
                        log("广告缓存", "${adPlacementId}广告策略已限制展示，不进行预加载")
                        return@forEach
                    }
                    emit(adPlacementId)
                }
            }.flatMapMerge { adPlacementId ->
                AdLoad.loadAd(
                    context = activity,
                    adPlacement = adPlacementId,
                    fastRequest = true
                )
            }.catch {
                // 忽略预加载过程中的所有异常
            }.collect {
                // Only successes enter the cache; any other result is just logged with its
                // message.
                if (it is AdResult.SuccessAdResult) {
                    cache.add(it)
                    logCache()
                } else {
                    log("广告", "${it.adBean.placement}:${it.msg}")
                }
            }
        } catch (t: Throwable) {
            // Errors thrown outside the flow's catch are printed here instead of reaching the
            // caller.
            t.printStackTrace()
        }
    }
}
