/*
 * Tests the free-plan panel and its reward dialog. Before each test the app database is cleared
 * and the remote config is fetched. The first test loads the server's plan into the repository and
 * mounts FreePlanFragment on the remove-ads screen. It then follows the panel from the normal
 * status to the no-network status as the connectivity broadcast changes. The second test preloads
 * a rewarded ad for the free-plan placement, plays it from the reward dialog and checks that the
 * stored plan gains a free use. AdLoad is unregistered before and after each test, because the
 * second test registers an activity with it.
 */
package com.prirara.retouch.ui.fragment.freeplan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.activity.RemoveAdsActivity
import com.prirara.retouch.ui.dialog.FreePlanRewardDialog
import com.prirara.retouch.waitUntil
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.prirara.retouch.api.RetouchApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FreePlanFragmentTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val plans = FreePlanInfoRepository.instance

    @Before
    fun host() {
        // With the tables cleared, the plan read later can only come from this test's update.
        AppDatabase.getInstance(app).clearAllTables()
        AdLoad.unregister()
        // The free-plan settings come with the app's remote config, as the splash fetches it.
        AppRemoteConfig.getInstance().fetchRemoteConfig().subscribe({}, {})
        // The fetch is started through subscribe and runs on its own, so "free_plan" is polled
        // until it has a value.
        waitUntil { runBlocking { AppRemoteConfig.getInstance().getString("free_plan", "") }.isNotEmpty() }
    }

    @After
    fun stop() {
        AdLoad.unregister()
    }

    /**
     * The callers use !! on this, because each test stores a plan first.
     */
    private fun plan() = runBlocking { plans.getFreePlanInfoData() }

    @Test
    fun thePanelShowsTheServersPlanAndFollowsTheConnection() {
        runBlocking { plans.updateFreePlanConfig() }
        // The plan from the config has three free uses, none used, and is weekly.
        assertEquals(listOf(3, 0, true), plan()!!.let { listOf(it.freeCount, it.useCount, it.isWeek) })

        // The panel is launched connected, so its normal status is expected first.
        Host.online(app)
        val scenario = ActivityScenario.launch(RemoveAdsActivity::class.java)
        lateinit var root: View
        scenario.onActivity {
            val fragment = FreePlanFragment()
            // commitNow runs the transaction at once, so requireView works on the next line.
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            root = fragment.requireView()
        }
        waitUntil { root.findViewById<View>(R.id.cl_status_normal).visibility == View.VISIBLE }

        // Offline: no active network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The connectivity broadcast is sent on the main thread, so the panel's reaction can be
        // polled right after.
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        waitUntil { root.findViewById<View>(R.id.cl_status_no_net).visibility == View.VISIBLE }
    }

    @Test
    fun aRewardedAdInTheRewardDialogAddsAFreeUse() {
        // The ad config lets the reward placement load, and the plan config gives the starting
        // free count.
        runBlocking { RetouchApi.updateAdConfig(); plans.updateFreePlanConfig() }
        val scenario = ActivityScenario.launch(RemoveAdsActivity::class.java)
        scenario.onActivity {
            AdLoad.register(it)
            // The preload runs in the screen's lifecycleScope after the screen is registered with
            // AdLoad.
            it.lifecycleScope.launch { AdManager.getInstance().preloadAd("freeplan_refresh_ad") }
        }
        waitUntil { AdManager.getInstance().isAdReady("freeplan_refresh_ad") }

        val dialog = FreePlanRewardDialog()
        var closed = false
        // The callback is set before show, so the dismissal that follows the ad is caught.
        dialog.onDismissCallback = { closed = true }
        scenario.onActivity { dialog.show(it.supportFragmentManager, "free_plan") }
        // The view exists only after the show transaction has run, and the play button is looked
        // up in it.
        waitUntil { dialog.view != null }
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            dialog.requireView().findViewById<View>(R.id.cl_play_btn).performClick()
        }
        waitUntil { closed }
        // Four is the three free uses from the config plus one for the rewarded ad.
        assertEquals(4, plan()!!.freeCount)
        assertTrue(plan()!!.availableStatus())
    }
}
