/*
 * Runs the rewarded-ad tips screen as a VIP function's caller would. start launches it for a
 * result through RewardedAdContract. tap waits for a dialog fragment by tag and clicks a view in
 * it, and result checks RESULT_OK and parses hasRewarded. One test watches the ad to the end; the
 * other makes ad loads fail and closes the retry dialog.
 */
package com.prirara.retouch.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.activity.contract.RewardedAdContract
import com.google.android.gms.ads.MobileAds
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.service.ad.AdServiceImpl
import com.prirara.retouch.waitUntil
import com.sysalor.ad.AdLoad
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaterialAdRewardedTipsActivityTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private lateinit var activity: MaterialAdRewardedTipsActivity

    @Before
    fun host() {
        runBlocking { RetouchApi.updateAdConfig() }
        AdLoad.unregister()
    }

    @After
    fun stop() {
        // Ad loads succeed again for later tests.
        MobileAds.setTestLoadsFail(false)
    }

    /** A VIP function's caller starts the tips screen through the rewarded-ad contract. */
    private fun start() {
        // The intent comes from the rewarded-ad info of VIP function 1, built as a caller builds
        // it.
        ActivityScenario.launchActivityForResult<MaterialAdRewardedTipsActivity>(
            RewardedAdContract().createIntent(app, AdServiceImpl().getVipFunConfigRewardedAdInfo(1))
        ).onActivity { activity = it }
    }

    /**
     * Null until the dialog has been added and its view created.
     */
    private fun dialogView(tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view

    private fun tap(tag: String, id: Int) {
        waitUntil { dialogView(tag) != null }
        // Idles the main looper so anything the dialog posted while showing runs before the click.
        shadowOf(Looper.getMainLooper()).idle()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync {
            dialogView(tag)!!.findViewById<View>(id).performClick()
        }
    }

    private fun result() = shadowOf(activity).let {
        // Both outcomes come back as RESULT_OK; only hasRewarded tells them apart.
        assertEquals(Activity.RESULT_OK, it.resultCode)
        RewardedAdContract().parseResult(it.resultCode, it.resultIntent)
    }

    @Test
    fun watchingTheAdToTheEndUnlocksAndReturnsToTheCaller() {
        start()
        tap("watchAdDialog", R.id.cl_watch)
        waitUntil { activity.isFinishing }
        assertTrue(result().hasRewarded)
    }

    @Test
    fun aFailedLoadOffersARetryAndClosingReturnsWithoutTheReward() {
        MobileAds.setTestLoadsFail(true)
        start()
        tap("watchAdDialog", R.id.cl_watch)
        // Nothing loads: after its 20 s wait the reload dialog turns from loading to retry.
        waitUntil { dialogView("reloadDialog")?.findViewById<View>(R.id.group_loading)?.visibility == View.GONE }
        // The retry group replaces the loading group in the same dialog.
        assertEquals(View.VISIBLE, dialogView("reloadDialog")!!.findViewById<View>(R.id.try_group).visibility)

        tap("reloadDialog", R.id.iv_close)
        waitUntil { activity.isFinishing }
        // Closing the retry dialog finishes the screen without the reward.
        assertFalse(result().hasRewarded)
    }
}
