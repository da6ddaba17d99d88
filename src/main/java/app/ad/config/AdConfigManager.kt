/*
 * Builds a map from placement name to AdBean lists by pairing a placement JSON passed to
 * loadConfig with the provider data held in the `config` field, which must be assigned before
 * loading. loadConfig parses the text, parsePlacements walks each key, and mergeAdPlacement turns
 * that key's array into beans. filterAds then trims the map. The lists, map and config are plain
 * mutable fields with no locking.
 */
package app.ad.config

import app.util.log
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.adbase.type.AdSize
import org.json.JSONArray
import org.json.JSONObject

class AdConfigManager {
    /**
     * Keyed by placement; reloading a key replaces its list, while keys absent from the new JSON
     * stay.
     */
    var adsByPlacement: HashMap<String, List<AdBean>> = HashMap()
    var allowedPlacements: MutableList<String> = ArrayList()
    var ignoredPlacements: MutableList<String> = ArrayList()
    /**
     * Provider data keyed by placement, then by advertiser name (an array of entries) plus an
     * optional "adType" string; while empty, every placement is skipped.
     */
    var config: JSONObject = JSONObject()

    companion object {
        private var instance: AdConfigManager? = null

        // The second null check inside synchronized stops two threads that both passed the first
        // check from creating two instances.
        fun getInstance(): AdConfigManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AdConfigManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Any exception, such as malformed JSON or a value that is not an array, is logged and ends
     * the pass; placements stored before it stay in the map.
     */
    fun loadConfig(configJson: String) {
        try {
            log("广告配置", "开始配置广告")
            // This local shadows the `config` field: it holds the placement list, while the field
            // holds provider data.
            val config = JSONObject(configJson)
            parsePlacements(config)
            log("广告配置", "配置广告结束")
        } catch (e: Exception) {
            log("广告配置", "添加广告配置失败:" + e.message)
        }
    }

    private fun parsePlacements(configObject: JSONObject) {
        for (placement in configObject.keys()) {
            val placementArray = configObject.getJSONArray(placement)
            val ads = mergeAdPlacement(placement, placementArray)
            // Null covers a placement missing from config, an unknown advertiser, an ignored
            // placement, an empty array or a parse error.
            if (ads != null) {
                adsByPlacement[placement] = ads
                log("广告配置", "成功配置广告位:$placement")
            }
        }
    }

    /**
     * Only the first element is ever used: it either returns its beans or ends with null. For
     * example, with [{"type":"2"}, {"type":"1","name":"x"}], the advertiser is "custom" and the
     * second element is never read.
     */
    private fun mergeAdPlacement(placement: String, jsonArray: JSONArray): ArrayList<AdBean>? {
        try {
            val recordCount = jsonArray.length()
            for (index in 0 until recordCount) {                                            //取出广告位下的广告数据
                val item = jsonArray.getJSONObject(index)
                val type = item.optString("type", "1")
                val adId = item.optString("name")
                val img = item.optString("img", "")
                val des = item.optString("des", "")
                val link = item.optString("link", "")
                val name = item.optString("name", "")
                val strategyId = item.optString("adstrategyId", "")
                // Type "1" uses the element's "name" as advertiser; any other type uses "custom".
                val advertiser = if (type != "1") "custom" else adId             //广告来源

                //确认数据源配置了当前广告位
                if (!config.has(placement)) {
                    log("广告配置", "AdConfig.Json 未配置当前广告位数据 :$placement, 请检查AdConfig.Json文件")
                    // This check does not depend on the index, so it repeats for every element and
                    // the method returns null.
                    continue
                }
                val advertiserObject = config.getJSONObject(placement)
                if (!advertiserObject.has(advertiser)) {                 //确保数据源存在对应广告
                    // Breaking returns null without trying later elements.
                    break
                }
                //广告位在忽略配置列表里面注册
                if (ignoredPlacements.contains(placement)) {
                    log("广告配置", "广告位:" + placement + ", 已经被添加到忽略列表")
                    break
                }
                //获取对应广告SDK的数据列表
                val dataBeans = advertiserObject.getJSONArray(advertiser)
                //获取广告源广告配置类型
                val adType = advertiserObject.optString("adType", "")

                //将填充满信息的广告实体数据保存
                val adBeans: MutableList<AdBean> = ArrayList()
                // Each entry of the advertiser array becomes one bean; a zero-length array yields
                // an empty list that is still stored.
                val dataCount = dataBeans.length()
                for (j in 0 until dataCount) {
                    val dataBean = dataBeans.getJSONObject(j)
                    val dataBeanId = dataBean.optString("adId", "")
                    // Missing width defaults to -1, missing height to 50.
                    val dataBeanWidth = dataBean.optInt("width", -1)
                    val dataBeanHeight = dataBean.optInt("height", 50)
                    // A placement-level adType overrides each entry's own.
                    val dataBeanAdType = if (adType.isNotEmpty()) adType else dataBean.optString("adType", "")
                    val newBean = AdBean()
                    newBean.adType = dataBeanAdType
                    newBean.advertiser = advertiser
                    newBean.placement = placement
                    newBean.id = dataBeanId
                    newBean.adSize = AdSize(dataBeanWidth, dataBeanHeight)
                    newBean.name = name
                    newBean.adstrategyId = strategyId
                    if (advertiser == "custom") {
                        newBean.img = img
                        newBean.link = link
                        newBean.des = des
                    }
                    adBeans.add(newBean)
                }
                return adBeans as ArrayList<AdBean>
            }
        } catch (e: Throwable) {
            // Any Throwable, including a missing nested array, is printed and gives null.
            e.printStackTrace()
        }
        return null
    }

    //广告位筛选,注意：请将所有指定广告位放入到 allowedPlacements 广告位筛选列表中
    fun filterAds(filter: Boolean) {
        // True keeps only placements listed in allowedPlacements, so {a, b} with allowed [a]
        // becomes {a}, and an empty list removes all; false empties the map.
        if (filter) {
            log("广告配置", "清空广告配置执行忽略列表")
            log("广告配置", "开始执行。。。。")
            // Removing through the iterator avoids ConcurrentModificationException while
            // iterating.
            val it: MutableIterator<Map.Entry<String, List<AdBean>>> = adsByPlacement.entries.iterator()
            while (it.hasNext()) {
                val entry: Map.Entry<String, List<AdBean>> = it.next()
                if (!allowedPlacements.contains(entry.key)) {
                    it.remove()
                }
            }
            log("广告配置", "执行完成。。。。")
        } else {
            adsByPlacement.clear()
        }
    }
}
