/*
 * Implements AnalyticsEntity with the same Firebase forwarding as AnalyticsReporter. Each analysis
 * call writes a debug line for the event and for each attribute, then logs the event to
 * FirebaseAnalytics. The page, app-start and material callbacks are empty, so this class reports
 * no material statistics.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.sysalor.common.analytics.AnalyticsEntity
import com.google.firebase.analytics.FirebaseAnalytics
import timber.log.Timber

class FirebaseEventTracker : AnalyticsEntity {
    override fun onPageStart(context: Context, pageName: String) {
    }

    override fun onPageEnd(context: Context, pageName: String) {
    }

    override fun analysis(context: Context, event: String) {
        Timber.tag("埋点统计").d(event)
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }

    override fun analysis(context: Context, event: String, label: String, map: MutableMap<String, String>) {
        Timber.tag("埋点统计").d("-------------->")
        Timber.tag("埋点统计").d(event)
        Timber.tag("埋点统计").d("属性:")
        var bundle = Bundle()
        // An empty map still logs the event, with an empty Bundle.
        for (key in map.keys){
            bundle.putString(key,map[key])
            Timber.tag("埋点统计").d(key + " : " + map[key])
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }
    override fun onAppStart(context: Context) {

    }

    override fun analysisMaterial(themeId: String, type: Int) {

    }
}
