/*
 * Walks the launch paths from SplashActivity: first use, a later start the same day, the first
 * start of a day with and without VIP, the splash shown on return, a push notification through
 * RouterActivity, and a crash on a screen. The first_use preference and today's usage record
 * decide which path the splash takes; the record is cleared with the database before each test.
 * The tests follow the activities it starts through the shadow application and hand results back
 * by hand.
 */
package com.prirara.retouch.ui.activity

import android.Manifest
import android.app.Activity
import com.prirara.retouch.HostRule
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.ad.listener.AdBroadcaster
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.firebase.messaging.RemoteMessage
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.service.push.RetouchFirebaseMessageService
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.activity.vip.VipFreeTrialActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.waitUntil
import com.sysalor.common.exception.manager.ExceptionManager
import com.sysalor.common.util.SPUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        // The database object outlives each test's application; each test starts with no app usage recorded.
        AppDatabase.getInstance(app).clearAllTables()
    }

    /** The splash waits on database and network work off the main thread, then on its own timers. */
    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call gets the next activity
        // started, not one already seen.
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * isFinishing is read on the main thread at each poll, until it turns true.
     */
    private fun <A : Activity> ActivityScenario<A>.finishes() = waitUntil { var f = false; onActivity { f = it.isFinishing }; f }

    @Test
    fun firstUseGoesThroughTheFirstUsePageToHome() {
        ActivityScenario.launch(SplashActivity::class.java)
        val firstUse = nextStarted()
        // With an empty database and first_use unset, the splash treats the start as the first
        // use.
        assertEquals(RemoveAdsActivity::class.java.name, firstUse.component?.className)

        ActivityScenario.launch<RemoveAdsActivity>(firstUse).onActivity {
            it.findViewById<View>(R.id.tv_continue).performClick()
        }
        // Read without waiting, because the continue tap starts home at once.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aLaterStartOnTheSameDayShowsTheAppOpenAdThenGoesHome() {
        SPUtil.setSP("first_use", false)
        // first_use set to false plus today's usage record makes this a later start on the same
        // day.
        runBlocking { AppDataInfoRepository.getInstance().initTodayInfo() }

        ActivityScenario.launch(SplashActivity::class.java)
        assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
        // The app-open ad shows through a broadcast whose action is "splash" followed by the
        // ad-show action.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "splash" + AdBroadcaster.ACTION_ON_AD_SHOW })
    }

    @Test
    fun theSplashShownOnReturnClosesItselfAfterThreeSeconds() {
        val splash = ActivityScenario.launch<SplashActivity>(Intent(app, SplashActivity::class.java).putExtra("only_show", true))
        splash.finishes()
        // The returning splash only closes and starts nothing after it.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theFirstStartOfTheDayShowsTheVipPageToAUserWhoIsNotVipAndItsCloseLeadsHome() {
        // first_use is false but no usage is recorded for today, so this is the day's first start.
        SPUtil.setSP("first_use", false)
        val splash = ActivityScenario.launch(SplashActivity::class.java)
        val vipPage = nextStarted()
        assertEquals(VipPropagandaActivity::class.java.name, vipPage.component?.className)
        // Started for a result, so page.result below holds the code it finishes with.
        val page = ActivityScenario.launchActivityForResult<VipPropagandaActivity>(vipPage)
        page.onActivity { it.findViewById<View>(R.id.iv_close).performClick() }
        // A user who is not VIP is first offered the free trial; leaving it closes the VIP page.
        val trial = nextStarted()
        assertEquals(VipFreeTrialActivity::class.java.name, trial.component?.className)
        page.onActivity { shadowOf(it).receiveResult(trial, Activity.RESULT_CANCELED, null) }
        page.finishes()
        // Cancelling the trial still closes the VIP page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, page.result.resultCode)

        // The VIP page's RESULT_OK, handed to the splash, sends it home.
        splash.onActivity { shadowOf(it).receiveResult(vipPage, Activity.RESULT_OK, null) }
        assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun theFirstStartOfTheDayGoesHomeForAVipUser() {
        SPUtil.setSP("first_use", false)
        // A listed vip_month purchase makes the user VIP, so the VIP page is skipped.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase("""{"productIds":["vip_month"]}""", "")))
        try {
            ActivityScenario.launch(SplashActivity::class.java)
            assertEquals(HomeActivity::class.java.name, nextStarted().component?.className)
        } finally {
            BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
        }
    }

    @Test
    fun aPushNotificationOpensTheAppThroughTheRouter() {
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // The gcm.n.title and gcm.n.body keys make the message carry a notification, which the
            // service posts.
            Robolectric.setupService(RetouchFirebaseMessageService::class.java).onMessageReceived(
                RemoteMessage(Bundle().apply { putString("gcm.n.title", "title"); putString("gcm.n.body", "body") }))
        }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Android 13 and later post it only with the permission that the manifest declares.
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val router = shadowOf(notification.contentIntent).savedIntent
        // The router's intent carries the notification's custom action text.
        assertEquals("打开应用", router.getStringExtra("custom_action"))

        // Marked as not running in the foreground, the router starts the splash.
        ActivityScenario.launch<RouterActivity>(router.putExtra("is_running_foreground", false))
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aCrashOnAScreenOfTheAppClosesThatScreen() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // As the crash handler's main loop hands on what it caught.
        scenario.onActivity { ExceptionManager.INSTANCE.handleUncaughtException(Thread.currentThread(), IllegalStateException("crash")) }
        // The crash handed to ExceptionManager finishes the settings screen; this waits until it
        // does.
        scenario.finishes()
    }
}
