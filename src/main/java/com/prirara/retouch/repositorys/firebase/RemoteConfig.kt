/*
 * Reads strategy settings from Firebase Remote Config and turns them into beans, falling back to
 * default beans or bundled asset JSON when a key is empty or cannot be parsed. fetchConfig
 * registers in-app defaults and starts fetchAndActivate, setting the shared fetched flag on
 * success so later calls skip the request. The getters read whatever values are active when they
 * are called. getAdStrategy builds a map keyed by strategy name from the remote or asset JSON,
 * then overlays entries from a second asset file through parseAdStrategies.
 */
package com.prirara.retouch.repositorys.firebase

import android.text.TextUtils
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AssetsUtil
import com.sysalor.component.bean.FunVipConfigBean
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.prirara.retouch.App
import com.prirara.retouch.ad.AdStrategyBean
import com.prirara.retouch.bean.vip.VipStrategyBean
import org.json.JSONObject
import timber.log.Timber

/**
 * firebase 远程配置中心
 */
class RemoteConfig private constructor() {

    /**
     * Set only inside the fetch success callback, so every fetchConfig call before a successful
     * fetch registers defaults and requests again.
     */
    private var fetched = false

    companion object {
       /**
        * Synchronized lazy initialisation makes the first access from any thread build the single
        * instance, and getInstance hands back that same object.
        */
       val INSTANCE by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RemoteConfig() }

       fun getInstance() = INSTANCE
    }

    suspend fun getVipStrategyConfig(): VipStrategyBean {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val firebaseVipStrategyJson: String = firebaseRemoteConfig.getString("Configure_payment_ID_by_country")
        Timber.tag("VipStrategyConfig").d(" : $firebaseVipStrategyJson")
        // The default registered for this key in fetchConfig is an empty string, so before
        // activation or when the key is unset this branch returns a default bean.
        return if(TextUtils.isEmpty(firebaseVipStrategyJson)) {
            Timber.tag("策略").d("使用本地默认Vip策略")
            VipStrategyBean()
        } else {
            try {
                Timber.tag("策略").d("使用FirebaseVip策略")
                Gson().fromJson(firebaseVipStrategyJson, VipStrategyBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                VipStrategyBean()
            }
        }
    }

    suspend fun getAdStrategy(): Map<String, AdStrategyBean> {
        Timber.tag("策略").d("使用Firebase广告策略")
        val firebaseAdStrategyJson: String = FirebaseRemoteConfig.getInstance().getString("AdStrategy")

        // The remote value takes priority, and the asset file is read only when the remote string
        // is empty.
        val firebaseStrategy: String = if(firebaseAdStrategyJson.isNullOrEmpty()) {
            Timber.tag("策略").d("使用本地广告策略")
            AssetsUtil.getAssetsFile(App.instance, "ad/GpAdStrategy.json")
        } else {
            firebaseAdStrategyJson
        }

        val adStrategyDoMap: MutableMap<String, AdStrategyBean> = HashMap()
        // Each top-level key holds a nested object whose JSON text getString returns for Gson, so
        // {"home":{...}} becomes the map entry "home".
        val jsonObject = JSONObject(firebaseStrategy)
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val adStrategyDo = Gson().fromJson(
                jsonObject.getString(key),
                AdStrategyBean::class.java
            )
            // Gson returns null for a JSON null value, and such keys are left out of the map.
            if (adStrategyDo != null) {
                adStrategyDoMap[key] = adStrategyDo
            }
        }

        try {
            val fileGpAdStrategyExtra: String = AssetsUtil.getAssetsFile(
                App.instance,
                "ad/GPAdStrategyExtra.json"
            )
            // putAll runs after the main loop, so an extra-file entry replaces a main entry that
            // has the same key.
            adStrategyDoMap.putAll(parseAdStrategies(fileGpAdStrategyExtra))
        } catch (e: Throwable) {
            e.printStackTrace()
            Timber.tag("广告").d("GPAdStrategyExtra.json 不存在")
        }

        return adStrategyDoMap
    }

    suspend fun getFeedBackTest(): Boolean = FirebaseRemoteConfig.getInstance().getBoolean("feedback_test")

    suspend fun getFunVipConfig(): FunVipConfigBean {
        val config: String = FirebaseRemoteConfig.getInstance().getString("fun_payment_method")
        return try {
            // Both an empty value and a parse error end with a default bean instead of an
            // exception.
            if(!TextUtils.isEmpty(config)) Gson().fromJson(config, FunVipConfigBean::class.java) else FunVipConfigBean()
        } catch (t: Throwable) {
            FunVipConfigBean()
        }
    }

    fun fetchConfig() {
        if (!fetched) {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // These values are what the getters read until a fetch activates, and the empty
            // strings send them down their local fallback paths.
            val remoteConfigDefault = HashMap<String, Any>().apply {
                put("Configure_payment_ID_by_country", "") // 订阅
                put("free_plan", "")
                put("feedback_test", true)
                put("ADSystemSwitch", true)
                put("AdStrategy", "")
                put("Redeem_VIP_switch", true)
                put("fun_payment_method", "")
            }
            firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefault)
            analysis(App.instance,"Firebase_策略请求")
            // The listeners fire asynchronously, and failure or cancellation only logs, leaving
            // fetched false so the next call retries.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnSuccessListener {
                    analysis(App.instance,"Firebase_请求成功")
                    if(!fetched) {
                        fetched = true
                    }

                }
                .addOnFailureListener(FailureListener)
                .addOnCanceledListener(CancelListener)
        }
    }

    private object CancelListener : OnCanceledListener {
        override fun onCanceled() {
            Timber.tag("Firebase Remote").d("获取取消")
        }
    }


    private object FailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            Timber.tag("Firebase Remote").d("获取异常")
            exception.printStackTrace()
        }
    }

    /**
     * Unparseable input yields an empty map instead of an exception, so a caller merging the
     * result keeps the entries it already has.
     */
    fun parseAdStrategies(json: String): Map<String, AdStrategyBean> {
        try {
            val jsonObject = JSONObject(json)
            val hashMap = HashMap<String, AdStrategyBean>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val adStrategyDo = Gson().fromJson(
                    jsonObject.getString(key),
                    AdStrategyBean::class.java
                )
                if (adStrategyDo != null) {
                    hashMap[key] = adStrategyDo
                }
            }
            return hashMap
        } catch (e: Exception) {
            // 解析失败时返回空表
        }
        return HashMap()
    }

}
