/*
 * Loads ads from a list of AdBean and returns the outcome as a Flow of AdResult. load checks the
 * global AdConfigure switch and the list, then picks a loader from the first bean's advertiser. It
 * returns that loader's flow wrapped so that AdConfigure.onLoadEvent runs around the load. Every
 * early exit, and any exception from the loader, becomes a single EmptyAdResult from
 * emptyResultFlow.
 */
package com.sysalor.ad

import android.content.Context
import app.ad.listener.AdPresenter
import app.util.CoroutineHelpers
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.admob.AdMobLoader
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

class Api {

    /**
     * Always uses code 2 and a fresh AdBean, so each early exit yields one value rather than an
     * empty flow.
     */
    fun emptyResultFlow(message: String): Flow<AdResult.EmptyAdResult> =
        flowOf(AdResult.EmptyAdResult(adBean = AdBean(), code = 2, msg = message))

    /**
     * Builds a new loader from the result bean's advertiser; for "admob" this is a fresh
     * AdMobLoader, not the instance that produced the result.
     */
    fun createLoaderForResult(successResult: AdResult.SuccessAdResult): AdPresenter? {
        return createLoaderForAdvertiser(successResult.adBean.advertiser)
    }

    /**
     * Only the exact string "admob" maps to a loader; any other value, including a different
     * letter case, gives null.
     */
    fun createLoaderForAdvertiser(advertisers: String): AdPresenter? {
        return when (advertisers) {
            "admob" -> AdMobLoader()
            else -> null
        }
    }

    suspend fun load(
        context: Context,
        adBeans: List<AdBean>?
    ): Flow<AdResult> {
        // Checked before the list, so when the switch is off no loader is created even for a valid
        // list.
        if (!AdConfigure.instance.openAd) {
            CoroutineHelpers.log(
                "广告",
                "广告已全局关闭 AdApiManager.instance.openAd is false"
            )
            return emptyResultFlow("广告已全局关闭 AdApiManager.instance.openAd is false")
        }

        if (adBeans.isNullOrEmpty()) {
            return emptyResultFlow("adBeans 集合为空")
        }

        // Only the first bean's advertiser chooses the loader, and the whole list, including beans
        // naming other advertisers, is handed to it.
        val adPresenter = createLoaderForAdvertiser(adBeans[0].advertiser) ?: run {
            CoroutineHelpers.log("广告","AdManager 为空，请检查 广告提供商:${adBeans[0].advertiser}")
            return emptyResultFlow("AdManager is null")
        }
        val list = ArrayList(adBeans)

        return adPresenter
            .loadAds(context, list)
            .onStart {
                // onLoadEvent runs in onStart and again in onCompletion; on failure onCompletion
                // sees the exception first and catch then calls it a third time.
                if (CoroutineHelpers.isActive(currentCoroutineContext())) {
                    AdConfigure.instance.onLoadEvent()
                }
            }.onCompletion {
                if (CoroutineHelpers.isActive(currentCoroutineContext())) {
                    AdConfigure.instance.onLoadEvent()
                }
            }.catch {
                if (CoroutineHelpers.isActive(currentCoroutineContext())) {
                    AdConfigure.instance.onLoadEvent()
                }
                // A failed load ends with an EmptyAdResult, so the collector still gets an answer.
                emitAll(emptyResultFlow(it.toString()))
            }
    }

}
