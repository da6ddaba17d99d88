/*
 * Decides per ad placement whether an ad may be shown, using one shared instance that holds
 * per-placement strategies and use counts. getAdStrategyConfig loads strategies from RemoteConfig
 * and replaces strategyBeans, and getAdConfig calls it first, so both checks see strategies only
 * after one of those has run. isAllowed checks only the count cap, while isIgnored also applies
 * the adRandom percentage. Both read useCounts, which this class only reads; a missing entry
 * counts as zero uses.
 */
package com.prirara.retouch.ad

import app.ad.listener.AdPlacementFilter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prirara.retouch.bean.ad.AdConfigBean
import com.prirara.retouch.bean.ad.AdPlacementBean
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import kotlin.random.Random

class AdStrategyConfig : AdPlacementFilter {
    companion object {
        /**
         * Created on first use; Kotlin's lazy is synchronized by default, so every caller gets the
         * same instance.
         */
        private val instanceLazy: Lazy<AdStrategyConfig> = lazy { AdStrategyConfig() }

        @JvmStatic
        fun getInstance(): AdStrategyConfig {
            return instanceLazy.value
        }
    }

    private val logTag = "广告策略"

    /**
     * Keyed by placement id and replaced in full on each getAdStrategyConfig call.
     */
    var strategyBeans = hashMapOf<String, AdStrategyBean>()

    var useCounts = hashMapOf<String, Int>()

    override fun isAllowed(adPlacementId: String): Boolean {
        val strategyBean = strategyBeans.get(adPlacementId)
        val useCount = useCounts.get(adPlacementId) ?: 0
        // adCount 0 means no cap. Without a strategy the cap is 2, so a placement with useCount 1
        // is allowed and one with useCount 2 is not.
        if (strategyBean != null && strategyBean.adCount == 0) {
            return true
        } else if (useCount < (strategyBean?.adCount ?: 2)) {
            // 未配置策略时默认最多2次
            return true
        } else {
            return false
        }
    }

    override fun isIgnored(adPlacementId: String): Boolean {
        val strategyBean = strategyBeans.get(adPlacementId)
        // With no strategy the placement never shows, although isAllowed still allows two
        // uses.
        if (strategyBean == null) {
            timber.log.Timber.tag(logTag).d("当前广告位:$adPlacementId, 策略为空，不展示广告")
            return false
        }
        timber.log.Timber.tag(logTag).d("广告展示策略配置placementId:${adPlacementId}, $strategyBean")
        val useCount = useCounts.get(adPlacementId) ?: 0
        if (strategyBean.adRandom == 0) {
            // random为0 不展示广告
            timber.log.Timber.tag(logTag).d("当前adRandom:0, 不展示广告")
            return false
        } else if (strategyBean.adRandom == 100) {
            // 配置次数
            timber.log.Timber.tag(logTag).d("当前adRandom:${strategyBean.adRandom}")
            if (strategyBean.adCount == 0) {
                // 无限制
                timber.log.Timber.tag(logTag).d("当前策略adCount = 0 无限制展示广告")
                return true
            } else {
                val flag = useCount < strategyBean.adCount
                timber.log.Timber.tag(logTag).d("当前已展示：${useCount},配置次数:${strategyBean.adCount}")
                timber.log.Timber.tag(logTag).d("${if (!flag) "不展示" else "展示"}")
                return flag
            }
        } else {
            if (strategyBean.adCount == 0) {
                // 无限制
                timber.log.Timber.tag(logTag).d("配置得展示次数为无限制，展示广告")
                return true
            }
            if (useCount >= strategyBean.adCount) {
                timber.log.Timber.tag(logTag).d("当前使用次数 > 配置次数,不展示广告")
                return false
            }
            timber.log.Timber.tag(logTag).d("当前使用次数 < 配置次数")
            // nextInt(1, 99) yields 1 to 98 inclusive, so with adRandom 30 the ad shows for 30 of
            // those 98 values, and only after the count check above has passed.
            val random = Random.Default.nextInt(1, 99)
            val flag = random <= strategyBean.adRandom
            timber.log.Timber.tag(logTag)
                .d("${if (!flag) "不展示" else "展示"}广告，当前随机到的数:${random}, 策略adRandom:${strategyBean.adRandom}")
            return flag
        }
    }

    suspend fun getAdConfig(): AdConfigBean {
        val strategyConfig = getAdStrategyConfig()
        val jsonObject = JsonObject()
        // Each strategy key gets a one-element array holding the same serialized AdPlacementBean,
        // and none of the strategy's own fields go into the config.
        val iterator = strategyConfig.entries.iterator()
        while (iterator.hasNext()) {
            val nextElement = iterator.next()
            val adPlacementBean = AdPlacementBean(
                100, "",
                "admob", "1"
            )
            val jsonArray = JsonArray()
            jsonArray.add(JsonParser.parseString(Gson().toJson(adPlacementBean)))
            jsonObject.add(nextElement.key, jsonArray)
        }
        return AdConfigBean(jsonObject, "en")
    }

    suspend fun getAdStrategyConfig(): Map<String, AdStrategyBean> {
        val strategyConfig = RemoteConfig.getInstance().getAdStrategy()
        // Cleared before filling, so a placement that is no longer in the remote config loses its
        // strategy and falls into the no-strategy branches.
        strategyBeans.clear()
        strategyBeans.putAll(strategyConfig)
        return strategyConfig
    }
}
