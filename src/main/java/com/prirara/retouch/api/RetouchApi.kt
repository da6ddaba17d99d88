/*
 * Builds request parameter maps from device and app data, sends them through a Retrofit-created
 * MagicCutApi service, and keeps the resulting user ID in shared preferences under "SP_USER_ID".
 * getCommonParams feeds each request and reads that stored ID, so once createUserId writes it,
 * later requests carry it; getUserId reads the stored ID and only calls createUserId when it is
 * empty. updateAdConfig turns ads off for VIP users or when the Firebase Remote Config switch is
 * false, and otherwise loads fetched ad configuration into AdLoad.adConfig. Network failures are
 * caught and become empty strings or default beans instead of exceptions.
 */
package com.prirara.retouch.api

import android.os.Build
import app.ad.config.AdConfigManager
import app.material.MagicCutApi
import com.appsflyer.AppsFlyerLib
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.net.RetrofitClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import com.prirara.retouch.App
import com.prirara.retouch.ad.AdStrategyImpl
import com.prirara.retouch.bean.ad.AdConfigBean
import com.prirara.retouch.bean.ad.AdisplayReportBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

object RetouchApi {

    /**
     * Sends device details plus the common params and discards the response; the result is the ID
     * already in preferences, or "" if none is stored or any Throwable is thrown. Unlike
     * createUserId, it does not switch to Dispatchers.IO itself.
     */
    suspend fun activeUser(): String {
        return try {
            val params = hashMapOf<String, String>()
            params["gaid"] = SPUtil.getSP("gaid", "") + ""
            params["phonemodel"] = Build.MODEL
            params["phonebrand"] = Build.BRAND
            params["phoneversion"] = Build.VERSION.RELEASE
            params.putAll(getCommonParams())
            RetrofitClient.instance.getService(MagicCutApi::class.java).fetchActiveUser(params)
            SPUtil.getSP("SP_USER_ID", "") ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    suspend fun createUserId(): String = withContext(Dispatchers.IO) {
        try {
            val params = hashMapOf<String, String>()
            params["gaid"] = SPUtil.getSP("gaid", "") + ""
            params["phonemodel"] = Build.MODEL
            params["phonebrand"] = Build.BRAND
            params["phoneversion"] = Build.VERSION.RELEASE
            params.putAll(getCommonParams())
            val bean = RetrofitClient.instance.getService(MagicCutApi::class.java).createUserId(params)
            val userid = bean.data.userid
            // A null or empty userid writes nothing, so a later getUserId call will ask the server
            // again.
            if (userid.isNullOrEmpty()) {
                return@withContext ""
            } else {
                // This write must come before the AppsFlyer call below, which reads the ID back
                // from preferences rather than using the local value.
                SPUtil.setSP("SP_USER_ID", userid)
                Timber.tag("用户ID").d(userid)
                BaseContext.instance.apply {
                    this.userId = userid
                }
                AppsFlyerLib.getInstance().setCustomerUserId(SPUtil.getSP("SP_USER_ID", ""))
            }
            userid
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns a new map on each call, so callers can add their own keys to it. The version code is
     * sent under both "vercode" and "verCode", and the language code is sent as both "language"
     * and "countryCode".
     */
    fun getCommonParams(): HashMap<String, String> {
        val map = hashMapOf<String, String>()
        map["ADsupport"] = ""
        map["appType"] = 22.toString()
        map["batchId"] = AppUtil.getFactoryBatchId(App.getApp()) + ""
        map["country"] = AppUtil.getSetLanguageCountry(App.getApp()) + ""
        map["language"] = AppUtil.getSetLanguageCode(App.getApp())
        map["languagecode"] = AppUtil.getSetLanguageCountry(App.getApp()) + ""
        map["pver"] = AppUtil.getOSRelease() + ""
        map["userid"] = SPUtil.getSP("SP_USER_ID", "") + ""
        map["countryCode"] = AppUtil.getSetLanguageCode(App.getApp())
        map["vercode"] = "" + AppUtil.getAppVersionCode(App.getApp())
        map["verCode"] = "" + AppUtil.getAppVersionCode(App.getApp())
        map["resolution"] = DimenUtil.getPhoneResolution(App.getApp())
        // If encoding throws, osModel is simply left out of the map and the other keys are still
        // returned.
        try {
            map["osModel"] = URLEncoder.encode(AppUtil.getOSModel(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        map["osBrand"] = AppUtil.getOSBrand() + ""
        map["androidid"] = AppUtil.getAndroidId(
            App.getApp()
        ) + ""
        return map
    }

    /**
     * Any Exception from the strategy yields a bean built from an empty JsonObject and an empty
     * string, so callers always get a bean back.
     */
    suspend fun getAdConfig(): AdConfigBean {
        return try {
            AdStrategyImpl.getInstance().getAdConfig()
        } catch (e: Exception) {
            AdConfigBean(JsonObject(), "")
        }
    }

    /**
     * Only an empty stored ID triggers a network call; if createUserId fails, this also returns
     * "".
     */
    suspend fun getUserId(): String {
        val userId = SPUtil.getSP("SP_USER_ID", "").orEmpty()
        return if (userId.isEmpty()) {
            createUserId()
        } else {
            userId
        }
    }

    private suspend fun adisplayReport(): AdisplayReportBean {
        val params = hashMapOf<String, String?>()
        params.putAll(getCommonParams())
        // Both keys are sent with null values, which is why the map allows nullable values.
        params["AdstrategyId"] = null
        params["adPositionFlag"] = null
        return try {
            RetrofitClient.instance.getService(
                MagicCutApi::class.java
            ).reportAdPosition(params)
        } catch (e: Exception) {
            AdisplayReportBean()
        }
    }

    suspend fun updateAdConfig() {
        withContext(Dispatchers.IO) {
            // VIP users skip the remote switch and the config fetch entirely.
            if (App.getApp().isVip) {
                Timber.tag("广告").d("当前是vip 清除所有广告配置")
                AdConfigManager.getInstance().filterAds(true)
                AdConfigure.getInstance().setAdValid(false)
                return@withContext
            } else {
                // Remote switch defaults to on when it cannot be read
                var adSwitchOn = true
                try {
                    adSwitchOn = FirebaseRemoteConfig.getInstance().getBoolean(
                        "ADSystemSwitch"
                    )
                } catch (e: Throwable) {
                }

                if (adSwitchOn) {
                    Timber.tag("广告").d("当前不是vip 开始广告配置")
                    AdConfigure.getInstance().setAdValid(true)
                    // The config is fetched before taking the lock, so the network wait does not
                    // block other code that locks the same adConfig object.
                    val bean = getAdConfig()
                    val adConfig = AdLoad.adConfig
                    // Locking adConfig keeps filterAds(false) and loadConfig together, so other
                    // code locking the same object never sees the filter cleared before the new
                    // list is loaded.
                    synchronized(adConfig) {
                        adConfig.filterAds(false)
                        adConfig.loadConfig(bean.adListJson)
                    }
                } else {
                    Timber.tag("广告").d("当前是vip 清除所有广告配置")
                    AdConfigManager.getInstance().filterAds(true)
                    AdConfigure.getInstance().setAdValid(false)
                }
            }
        }
    }

}
