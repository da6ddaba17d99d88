/*
 * Sets up the ad library before any ads are shown. It fills the AdConfigure singleton with the
 * context, a resource provider, the strategy object and a show listener. It then loads the
 * placement config JSON from assets and, if a test-device asset has content, registers those ids
 * with the AdMob request configuration. Failures in either asset step are contained, so startup
 * goes on without that part.
 */
package com.prirara.retouch.init

import android.content.Context
import android.text.TextUtils
import app.ad.config.AdConfigManager
import app.ad.listener.SimpleAdListener
import util.asset.AssetReader
import app.init.SdkInit
import app.language.LanguageUpdater
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.AdManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.prirara.retouch.ad.AdStrategyImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import shared.logging.log
import timber.log.Timber

/**
 * 广告相关初始化
 */
class AdSdkInit : SdkInit {
    override fun init(context: Context) {
        Timber.tag("SDK Init").d("广告AdManager 初始化")
        AdManager.instance.maxCacheSize = 1


        //广告库初始化
        val configure = AdConfigure.instance
        val adResource = LanguageUpdater()
        val adStrategy = AdStrategyImpl.getInstance()
        configure.context = context
        configure.adResource = adResource
        configure.adStrategy = adStrategy
        configure.isShowLog = false
        configure.isAdmobShowBanner = false
        // On each ad show, bumps that placement's count in the strategy's useCounts map on an IO
        // coroutine. A placement with no entry starts at 0, so its first show stores 1.
        configure.simpleAdListener = SimpleAdListener().apply {
            onAdShow { adBean ->
                //广告展示，方便使用策略
                GlobalScope.launch(Dispatchers.IO) {
                    val strategy = AdStrategyImpl.getInstance()
                    val adPlacementId = adBean.placement
                    val useCount = strategy.useCounts[adPlacementId] ?: 0
                    strategy.useCounts[adPlacementId] = useCount + 1
                }
            }
        }
        log("广告", "初始化广告模块")

        val configManager = AdConfigManager.getInstance()
        // A failed read or bad JSON is only logged and leaves the config unassigned, so the rest
        // of init still runs.
        try {
            val configJson = AssetReader.readAssetAsString(AdConfigure.appContext, "ad/GPAdConfig.json")
            configManager.config = JSONObject(configJson)
            log("广告配置", "初始化广告位配置成功")
        } catch (e: Exception) {
            log("广告配置", "初始化广告位配置失败")
            log("广告配置", e.message)
        }

        val admobTestDeviceIds = AssetReader.readAssetAsString(context, "ad/TestDeviceIds.json")
        // An empty asset skips test-device setup entirely.
        if (!TextUtils.isEmpty(admobTestDeviceIds)) {
            log("Admob广告", "添加测试设备")
            var ids: List<String> = emptyList()
            // Malformed JSON leaves ids empty, and the configuration is still applied with no test
            // devices; ["a","b"] gives a list of two ids.
            try {
                ids = mutableListOf<String>().also { list ->
                    JSONArray(admobTestDeviceIds).also { jsonArray ->
                        for (i in 0 until jsonArray.length()) {
                            list.add(jsonArray.getString(i))
                        }
                    }
                }
            } catch (ignore: Throwable) {
            }
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(ids)
                .build()

            // Applies to all later AdMob requests made through MobileAds.
            MobileAds.setRequestConfiguration(configuration)
        }
    }
}
