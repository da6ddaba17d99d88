/*
 * Loads ads through AdLoad and AdManager on the remove-ads screen. Each test starts with the ad
 * config fetched, AdLoad unregistered and the strategy's use counts cleared, and AdLoad is
 * unregistered again afterwards. The first test preloads the back_home interstitial and shows it
 * from the screen. It checks the show and close events, the analytics impression log and the use
 * count. The second test loads a native ad for the material list and binds it into the list's ad
 * layout.
 */
package com.sysalor.ad

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.nativead.NativeAdView
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.ad.AdStrategyImpl
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.ui.activity.RemoveAdsActivity
import com.prirara.retouch.waitUntil
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdResult
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import material.ad.provider.NativeAdViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdLoadTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        runBlocking { RetouchApi.updateAdConfig() }
        AdLoad.unregister()
        // The counts are cleared, so the count of one checked later can only come from this test's
        // show.
        AdStrategyImpl.getInstance().useCounts.clear()
    }

    @After
    fun stop() {
        AdLoad.unregister()
    }

    @Test
    fun aPreloadedInterstitialIsShownByTheScreenWithItsEventsAndPaidReport() {
        val scenario = ActivityScenario.launch(RemoveAdsActivity::class.java)
        val events = mutableListOf<String>()
        var jumped = false
        scenario.onActivity {
            // The screen is registered with AdLoad before the preload, which runs in the screen's
            // lifecycleScope.
            AdLoad.register(it)
            it.lifecycleScope.launch { AdManager.getInstance().preloadAd("back_home") }
            // The listener is attached before the ad is shown, so show and close are recorded in
            // the order they happen.
            AdBroadcastReceiver.register(it, "back_home").configureListener {
                onAdShow { bean -> events += "show " + bean.placement }
                onAdClose { events += "close" }
            }
        }
        waitUntil { AdManager.getInstance().isAdReady("back_home") }

        // jumped is set by the callback passed to showInterstitial; the events are checked only
        // once it has run.
        scenario.onActivity { it.showInterstitial("back_home", "back_home") { jumped = true } }
        waitUntil { jumped }
        assertEquals(listOf("show back_home", "close"), events)
        // The impression is found in the log under the FirebaseAnalytics tag, in a message naming
        // both the event and the placement.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "ad_impression" in it.msg && "back_home" in it.msg })
        // The use count is polled because it may be updated after the callback.
        waitUntil { AdStrategyImpl.getInstance().useCounts["back_home"] == 1 }
    }

    @Test
    fun aNativeAdFillsTheMaterialListAdLayout() {
        val scenario = ActivityScenario.launch(RemoveAdsActivity::class.java)
        var result: AdResult? = null
        // first() takes the first result from the flow, which ends the coroutine.
        scenario.onActivity { it.lifecycleScope.launch { result = AdLoad.loadAd(it, "material_list_native").first() } }
        waitUntil { result != null }

        scenario.onActivity {
            val content = NativeAdViewHolder(it, R.layout.material_native_ad_max_layout).adView
            // The cast fails the test if the load did not succeed.
            val view = AdLoad.getNativeAdView(result as AdResult.SuccessAdResult, content) as NativeAdView
            assertEquals("Placeholder ad", (view.headlineView as AppCompatTextView).text.toString())
            // The ad's media view must end up as the first child of the layout's media container.
            assertEquals(view.mediaView, (content.mediaViewContent)!!.getChildAt(0))
        }
    }
}
