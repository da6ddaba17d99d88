/*
 * Forwards analytics events to Firebase Analytics and sends material usage statistics to the
 * server. Plain events are logged with Timber and then passed to FirebaseAnalytics, either with an
 * empty Bundle or with the map's pairs. analysisMaterial builds a form request from the RetouchApi
 * common parameters and sends it through MagicCutApi.reportMaterialStat with retry. The page and
 * app-start callbacks do nothing.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.sysalor.net.RetrofitClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.prirara.retouch.api.RetouchApi
import app.material.IgnoreErrorConsumer
import app.material.MagicCutApi
import common.rx.retryHandler
import material.analytics.Analytics
import timber.log.Timber
import java.util.HashMap

class AnalyticsReporter : Analytics {
    override fun onPageStart(context: Context, pageName: String) {

    }

    override fun onPageEnd(context: Context, pageName: String) {

    }

    override fun onAppStart(context: Context) {

    }

    override fun analysis(context: Context, event: String) {
        Timber.tag("埋点统计").d(event)
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }

    override fun analysisMaterial(themeId: String, type: Int) {
        val carpenterApi = RetouchApi
        // The label only feeds the log line, and the raw type is what the server receives; values
        // outside 1 to 4 log an empty label.
        val typeLabel = when (type) {
            1 -> "解锁"
            2 -> "下载"
            3 -> "下载成功"
            4 -> "使用"
            else -> ""
        }
        Timber.tag("服务器素材统计").e("素材ThemeId:%s, 统计类型:%s", themeId, typeLabel)
        val requestParams: MutableMap<String, String> = HashMap()
        // The common parameters are put into a new map, so the request never adds to RetouchApi's
        // own map; the page field is always sent as "C".
        requestParams.putAll(carpenterApi.getCommonParams())
        // The report result is not used; success and failure are both ignored
        RetrofitClient
                .getInstance().create(MagicCutApi::class.java).reportMaterialStat(requestParams,themeId, type, "C")
                .retryWhen(::retryHandler)
                .subscribe(IgnoreErrorConsumer)
    }

    /**
     * label is never read; only the map's keys and values reach Firebase, each as a String
     * parameter.
     */
    override fun analysis(context: Context, event: String, label: String, map: Map<String, String>) {
        Timber.tag("埋点统计").d("-------------->")
        Timber.tag("埋点统计").d(event)
        Timber.tag("埋点统计").d("属性:")
        var bundle = Bundle()
        for (key in map.keys){
            bundle.putString(key,map[key])
            Timber.tag("埋点统计").d(key + " : " + map[key])
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }
}
