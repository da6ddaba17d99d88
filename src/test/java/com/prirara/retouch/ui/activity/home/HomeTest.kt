package com.prirara.retouch.ui.activity.home

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import com.prirara.retouch.Host
import com.prirara.retouch.HostRule
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.lifecycleScope
import androidx.test.platform.app.InstrumentationRegistry
import app.activity.contract.HomeContract
import app.ad.listener.AdBroadcaster
import app.event.CallbackRegistry
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.dialog.ExitAppAdDialog
import com.prirara.retouch.ui.dialog.TipsDialog
import com.prirara.retouch.waitUntil
import com.sysalor.ad.AdManager
import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private var opened: ActivityScenario<HomeActivity>? = null

    /** Home as the user meets it; closed after the test, so that no earlier home still hears export events. */
    private fun home() = ActivityScenario.launch(HomeActivity::class.java).also { opened = it }

    @After
    fun stop() {
        opened?.close()
    }

    /** Idles the main looper until [done] holds (the screen's work runs off the main thread too). */
    private fun ActivityScenario<HomeActivity>.dialog(tag: String): DialogFragment? {
        var found: DialogFragment? = null
        onActivity { found = it.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }
        return found
    }

    private fun ActivityScenario<HomeActivity>.tap(tag: String, id: Int) =
        onActivity { (it.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<View>(id).performClick() }

    @Test
    fun homeListsTheFunctions() {
        val scenario = home()
        var count = 0
        waitUntil {
            scenario.onActivity { count = it.findViewById<RecyclerView>(R.id.rv_fun_list).adapter?.itemCount ?: 0 }
            count > 0
        }
        // HomeFuncRepository's functions: blur, enhance and the rest, each a card.
        assertEquals(7, count)
    }

    @Test
    fun theSettingsIconOpensSettings() {
        home().onActivity { it.findViewById<View>(R.id.iv_setting).performClick() }
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun backAsksFirstAndItsConfirmLeaves() {
        val scenario = home()
        // No exit ad cached: the tips dialog.
        waitUntil { AdManager.getInstance().hasCachedAd("exitapp_ad_native") }
        AdManager.getInstance().cache.clear()
        scenario.onActivity { it.onBackPressed() }
        waitUntil { scenario.dialog(TipsDialog::class.java.name) != null }
        scenario.onActivity { assertTrue(!it.isFinishing) }
        scenario.tap(TipsDialog::class.java.name, R.id.tv_sure)
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun backShowsTheExitAdOnceHomeHasCachedIt() {
        val scenario = home()
        // Home preloads the exit ad on resume.
        waitUntil { AdManager.getInstance().hasCachedAd("exitapp_ad_native") }
        scenario.onActivity { it.onBackPressed() }
        waitUntil { scenario.dialog("exitAppAdDialog") is ExitAppAdDialog }
        scenario.tap("exitAppAdDialog", R.id.tv_cancel)
        scenario.onActivity { assertTrue(!it.isFinishing) }
    }

    @Test
    fun anExportAsksForARatingByTheCountersAndLikeLeadsToTheStore() {
        val scenario = home()
        waitUntil { true }
        // First export of the day: the first filter; like opens the second, whose rating opens the store.
        scenario.onActivity { CallbackRegistry.dispatch() }
        waitUntil { scenario.dialog("RatingFilterDialog") != null }
        scenario.tap("RatingFilterDialog", R.id.tv_like)
        waitUntil { scenario.dialog("RatingSecondaryFilterDialog")?.isResumed == true }
        scenario.tap("RatingSecondaryFilterDialog", R.id.tv_rating)
        assertTrue(SPUtil.getSP("five_stars", false))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun theRatingCountersSkipSomeExportsAndThenPromoteVip() {
        SPUtil.setSP("last_show_time", DateUtil.dateFormat(Date()))
        SPUtil.setSP("show_count", 1)
        val scenario = home()
        waitUntil { true }
        scenario.onActivity { CallbackRegistry.dispatch() }   // count 2: nothing
        waitUntil { true }
        assertNull(scenario.dialog("RatingFilterDialog"))
        SPUtil.setSP("five_stars", true)
        scenario.onActivity { CallbackRegistry.dispatch() }   // count 3, already rated: the VIP page
        waitUntil { true }
        assertNull(scenario.dialog("RatingFilterDialog"))
        assertEquals(VipPropagandaActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun homeRemindsOfAnUpdatedPrivacyPolicyUntilGotIt() {
        SPUtil.setSP("sp_privacy_agreement", true)
        Host.online(app)
        AppRemoteConfig.getInstance().fetchRemoteConfig().blockingGet()
        waitUntil { SPUtil.getSP("sp_insert_data_time", 0L) != 0L }
        SPUtil.setSP("sp_insert_data_time", 0L)

        val scenario = home()
        // Home's resume fetches the config again and replaces the stored rows; a read that falls
        // between the delete and the insert finds no policy, so the reminder is read again after it.
        waitUntil { SPUtil.getSP("sp_insert_data_time", 0L) != 0L }
        scenario.onActivity { it.privacyReminder() }
        waitUntil { scenario.dialog("PrivacyPolicyDialog")?.isResumed == true }
        // The terms title opens the terms page. The dialog reads the agreement once more; a read that falls in
        // such a replacement leaves its text empty, and the reminder is then shown again.
        var text: TextView? = null
        waitUntil {
            scenario.onActivity { home ->
                val dialog = home.supportFragmentManager.findFragmentByTag("PrivacyPolicyDialog") as DialogFragment?
                val shown = dialog?.view?.findViewById<TextView>(R.id.tv_update)
                if (shown?.text?.contains("《服务条款》") == true) text = shown
                else if (shown?.text?.isEmpty() == true) { dialog.dismissAllowingStateLoss(); home.supportFragmentManager.executePendingTransactions(); home.privacyReminder() }
            }
            text != null
        }
        scenario.onActivity {
            val spanned = text!!.text as Spanned
            spanned.getSpans(spanned.indexOf("《服务条款》"), spanned.indexOf("《服务条款》") + 1, ClickableSpan::class.java).single().onClick(text!!)
        }
        assertEquals(app.getString(R.string.url_terms_of_service), shadowOf(app).nextStartedActivity.getStringExtra("URL"))
        scenario.tap("PrivacyPolicyDialog", R.id.btn_got_it)
        // The stand-in's agreement and privacy versions.
        assertEquals("0101", SPUtil.getSP("SP_PRIVACY_VERSION", "00"))
    }

    @Test
    fun aSubscriptionOnAccountHoldShowsItsTipsOnHome() {
        runBlocking {
            GooglePayDbRepository.getDatabase().insertVipInfo(GooglePayVipInfoBean().apply {
                productId = "vip_month"; orderId = "o"; purchaseToken = "t"; notificationType = 5
            })
        }
        val scenario = home()
        waitUntil { scenario.dialog("accountHoldTipsDialog") is TipsDialog }
    }

    @Test
    fun anExportComesBackToTheOpenHomeWhichShowsTheShareAd() {
        val scenario = home()
        scenario.onActivity { it.lifecycleScope.launch { AdManager.getInstance().preloadAd("share_ad_Interstitial") } }
        waitUntil { AdManager.getInstance().isAdReady("share_ad_Interstitial") }
        // One home in the task: the export's HomeContract intent reaches this one, as a new intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, HomeActivity::class.java), 0).launchMode)
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, HomeContract().createIntent(it, true)) }
        waitUntil { shadowOf(app).broadcastIntents.any { it.action == "share_ad" + AdBroadcaster.ACTION_ON_AD_SHOW } }
    }
}
