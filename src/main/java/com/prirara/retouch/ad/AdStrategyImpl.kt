/*
 * Decides for each ad placement whether an ad may be shown, using rules loaded from Firebase
 * Remote Config or bundled asset JSON. The private loadStrategies, called from getAdConfig, fills
 * the shared strategies map. Until it has run, isAllowed falls back to a default cap of two and
 * isIgnored rejects every placement. Both checks return false for VIP users and compare the
 * placement's entry in useCounts against the rule's adCount. getAdConfig also turns each loaded
 * placement ID into a placeholder admob entry for the ad SDK configuration.
 */
package com.prirara.retouch.ad

import androidx.annotation.WorkerThread
import app.ad.listener.AdPlacementFilter
import com.sysalor.common.util.AssetsUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prirara.retouch.App
import com.prirara.retouch.bean.ad.AdConfigBean
import com.prirara.retouch.bean.ad.AdPlacementBean
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.random.Random
import timber.log.Timber

class AdStrategyImpl : AdPlacementFilter {


    /**
     * 存储广告策略
     *
     */
    private val strategies: HashMap<String, AdStrategyBean> = hashMapOf()

    /**
     * Show counts keyed by placement ID; a missing key counts as zero in both checks.
     */
    val useCounts: HashMap<String, Int> = hashMapOf()


    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy {
            AdStrategyImpl()
        }

        @JvmStatic
        fun getInstance(): AdStrategyImpl {
            return instance
        }
    }


    /**
     * True when the rule has no cap (adCount 0) and a nonzero adRandom, or when the used count is
     * below the cap, with two as the cap for a placement that has no rule. Example: no rule and 1
     * use gives 1 < 2, so true; adCount 3 with adRandom 0 is false whatever the count.
     */
    override fun isAllowed(adPlacementId: String): Boolean {
        val isVip = App.instance.isVip
        if (isVip) {
            return false
        } else {
            val strategy = strategies[adPlacementId]
            // 当前广告位的使用次数
            val adCount = useCounts[adPlacementId] ?: 0
            return (strategy != null && strategy.adCount == AdStrategyBean.AD_COUNT_MAX && strategy.adRandom != 0) ||
                    ((adCount < (strategy?.adCount ?: 2)) && (strategy == null || strategy.adRandom != 0))
        }

    }

    /**
     * 判断当前广告位是否展示广告
     * @param adPlacementId String 广告位ID
     * @return Boolean true 展示，false 不展示
     */
    override fun isIgnored(adPlacementId: String): Boolean {
        return if (App.instance.isVip) {
            false
        } else {

            //获取当前广告位的广告策略
            val strategy = strategies[adPlacementId]
            if (strategy == null) {
                Timber.tag("广告策略").d("当前广告位:$adPlacementId, 策略为空，不展示广告")
                false
            } else {
                Timber.tag("广告策略").d("广告展示策略配置placementId:$adPlacementId, $strategy")
                // 当前广告位的使用次数
                val adCount = useCounts[adPlacementId] ?: 0
                // nextInt(1, 99) yields 1 to 98 inclusive. With adRandom 50, a roll of 50 passes
                // and 51 fails; with adRandom 0, every roll fails.
                val nextInt = Random.nextInt(1, 99)

                //当前的随机数，比如配置如果当前随机数比配置的adRandom小，则执行展示广告逻辑，否则就不展示广告
                val adRandom = nextInt <= strategy.adRandom
                Timber.tag("广告策略").d(StringBuilder().append("随机到的数random:").append(nextInt).append(", 配置的AdRandom：").append(strategy.adRandom)
                    .toString())
                //判断如果阶段配置的随机数区间
                if (adRandom) {
                    // Blocks only when the rule has a cap, at least one use is recorded and the
                    // uses have reached the cap. Example: adCount 3 with 3 uses gives !(true &&
                    // true && true) = false, while adCount 0 always passes.
                    var retRandomCount =
                        !((strategy.adCount != AdStrategyBean.AD_COUNT_MAX) && (adCount != 0) && (adCount >= (strategy.adCount)))
                    Timber.tag("广告策略").d(StringBuilder().append(if (retRandomCount) "展示" else "不展示").append("广告，当前次数:").append(adCount).append(", 配置次数:").append(if (strategy.adCount == AdStrategyBean.AD_COUNT_MAX) "无限制" else strategy.adCount).toString())
                    return retRandomCount
                }else{
                    Timber.tag("广告策略").d(StringBuilder().append("随机到的数random:").append(nextInt).append(",不在配置的随机数区间内:adRandom:").append(strategy.adRandom).append(", 不展示广告").toString())
                    return false
                }
            }
        }
    }


    /**
     * 解析广告展示策略配置，注意：adCount值为0时表示无限制
     *
     * @see{"test": {"adCount": 1, "adRandom": 50}, "test1": {"adCount": 1, "adRandom": 60}}
     */
    private fun parseStrategies(strategyJson: String): Map<String, AdStrategyBean> {
        // Any parse failure, even in a single entry, discards the whole result and returns an
        // empty map.
        return try {
            val jsonObject = JSONObject(strategyJson)
            val map = hashMapOf<String, AdStrategyBean>()
            jsonObject.keys().forEach {
                // getString returns each nested object as JSON text for Gson. The bean's alternate
                // names also accept the keys AdCount and Adrandom.
                val json = jsonObject.getString(it)
                val memberBean = Gson().fromJson(json, AdStrategyBean::class.java)
                if (memberBean != null) {
                    map[it] = memberBean
                }
            }
            map
        } catch (e: Throwable) {
            return hashMapOf()
        }
    }

    /**
     * Runs on the IO dispatcher because loadStrategies reads remote config and asset files. As a
     * side effect, it replaces the strategies that isAllowed and isIgnored use.
     */
    suspend fun getAdConfig() : AdConfigBean = withContext(Dispatchers.IO) {
        AdConfigBean(
            configs = JsonObject().apply {
                // Every placement gets the same fixed entry, with price 100 and an empty adId,
                // wrapped in a one-element array under its ID.
                loadStrategies().forEach { (pid, strategy) ->
                    val bean = AdPlacementBean(
                        price = 100,
                        adId = "",
                        adSource = "admob",
                        enable = "1",
                    )
                    val array = JsonArray()
                    array.add(JsonParser.parseString(Gson().toJson(bean)))
                    add(pid, array)
                }
            },
            language = "en",
        )
    }

    @WorkerThread
    private fun loadStrategies(): Map<String, AdStrategyBean> {
        // 加载广告策略
        val map = hashMapOf<String, AdStrategyBean>()
        var strategyJson = ""
        RemoteConfig.INSTANCE
        // 读取 Firebase 远程配置中的广告策略，读取失败时保持为空
        try {
            // A failed read leaves strategyJson empty, which triggers the bundled fallback below.
            strategyJson = FirebaseRemoteConfig.getInstance().getString("AdStrategy")
        } catch (e: Throwable) {
        }
        if (strategyJson.isNotEmpty()) {
            Timber.tag("广告策略").d("使用Firebase广告策略")
        }

        if (strategyJson.isEmpty()) {
            //如果配置发生读取异常，则默认使用本地配置
            Timber.tag("广告策略").d("使用本地广告策略")
            strategyJson = AssetsUtil.getAssetsFile(App.instance, "ad/GpAdStrategy.json")
        }
        Timber.tag("广告策略").d("添加广告策略-strategyJson:$strategyJson")
        // The extra asset rules are merged after the main ones, so an ID present in both keeps the
        // extra file's rule.
        map.putAll(parseStrategies(strategyJson))
        val assetsFile = AssetsUtil.getAssetsFile(App.instance, "ad/GPAdStrategyExtra.json")
        map.putAll(parseStrategies(assetsFile))
        // The map is cleared and refilled rather than replaced, so the same instance holds only
        // the latest load.
        strategies.clear()
        strategies.putAll(map)
        return map
    }


}
