/*
 * Checks the ad configuration the app builds. updateAdConfig reads the bundled ad assets and the
 * AdStrategy Remote Config value into AdLoad.adConfig, and AdStrategyImpl decides per placement
 * whether an ad may show. Both the strategy singleton and Remote Config outlive a test. So each
 * test starts with the use counts cleared and ends with the app's Remote Config defaults restored.
 */
package com.prirara.retouch.ad

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.api.RetouchApi
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.AdLoad
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdStrategyImplTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val strategy = AdStrategyImpl.getInstance()

    @Before
    fun host() {
        // Counts left by an earlier test could otherwise already have reached a cap.
        strategy.useCounts.clear()
    }

    @After
    fun stop() {
        // Back to the defaults the app sets (RemoteConfig.fetchConfig), which outlive the test.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("Configure_payment_ID_by_country" to "", "free_plan" to "",
            "feedback_test" to true, "ADSystemSwitch" to true, "AdStrategy" to "", "Redeem_VIP_switch" to true, "fun_payment_method" to ""))
    }

    private fun remoteStrategy(json: String) {
        // The JSON reaches the app as a Remote Config default, and updateAdConfig then rebuilds
        // the placements from it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("ADSystemSwitch" to true, "AdStrategy" to json))
        runBlocking { RetouchApi.updateAdConfig() }
    }

    @Test
    fun theStartReadsTheAdAssetsIntoPlacementsThatMayShow() {
        runBlocking { RetouchApi.updateAdConfig() }
        val splash = AdLoad.adConfig.adsByPlacement.getValue("appOpenAD_switch").single()
        assertEquals(listOf("admob", "splash", "ca-app-pub-3940256099942544/3419835294"),
            listOf(splash.advertiser, splash.adType, splash.id))
        assertTrue(AdLoad.isConfigured("appOpenAD_switch"))
        assertTrue(AdLoad.isAvailable("appOpenAD_switch"))
    }

    @Test
    fun theRemoteStrategyCapsShowsAndAVipUserSeesNoAds() {
        remoteStrategy("""{"back_home":{"adCount":1,"adRandom":100},"exitapp_ad_native":{"adCount":0,"adRandom":0}}""")
        // Mainfunction_ad, which the JSON leaves out, gets no entry in adsByPlacement.
        assertNull(AdLoad.adConfig.adsByPlacement["Mainfunction_ad"])
        assertFalse(strategy.isIgnored("exitapp_ad_native"))
        assertTrue(strategy.isIgnored("back_home"))

        // A shown ad is counted by the app's listener; the cap of one is then reached.
        AdConfigure.getInstance().interceptor!!.onAdShow(AdLoad.adConfig.adsByPlacement.getValue("back_home")[0])
        // The count appears asynchronously. This polls for it for up to 50 × 20 ms, about one
        // second.
        repeat(50) { if (strategy.useCounts["back_home"] == null) Thread.sleep(20) }
        assertFalse(strategy.isIgnored("back_home"))
        // With adCount 1 and one show recorded, isAllowed turns false.
        assertFalse(strategy.isAllowed("back_home"))

        strategy.useCounts.clear()
        app.activateVip(true)
        // Rebuilding the configuration for a VIP turns the app-open ad off and leaves no
        // placements at all.
        runBlocking { RetouchApi.updateAdConfig() }
        assertFalse(strategy.isIgnored("back_home"))
        assertFalse(AdConfigure.getInstance().openAd)
        assertTrue(AdLoad.adConfig.adsByPlacement.isEmpty())
        // VIP is switched off again before the test ends.
        app.activateVip(false)
    }
}
