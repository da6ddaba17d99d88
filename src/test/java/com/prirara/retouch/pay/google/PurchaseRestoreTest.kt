/*
 * Drives the restore of subscriptions at launch. owns puts a SUBS purchase into billing's test
 * purchases, and launchHome runs the splash until HomeActivity is started. The tests then read the
 * VIP rows stored through GooglePayDbRepository and the VIP flags of App, BaseContext and
 * MaterialManager. Each test starts with the app database and VIP rows cleared and today's usage
 * recorded. It ends with no test purchases, VIP off and ads enabled.
 */
package com.prirara.retouch.pay.google

import com.prirara.retouch.HostRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.prirara.retouch.App
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.ui.activity.SplashActivity
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.waitUntil
import com.sysalor.ad.AdConfigure
import com.sysalor.common.BaseContext
import com.sysalor.common.util.SPUtil
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import com.sysalor.material.MaterialManager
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
import stubs.server.PayRoutes

/** At launch the purchases billing knows are queried and verified, and the VIP state follows them. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRestoreTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks the repository for its database again.
     */
    private val db get() = GooglePayDbRepository.getDatabase()

    @Before
    fun host() {
        // The app database outlives a test's application, so earlier tests' rows are removed.
        AppDatabase.getInstance(app).clearAllTables()
        runBlocking {
            db.clearVipInfo()
            // A later start on the same day: the splash goes straight home.
            SPUtil.setSP("first_use", false)
            AppDataInfoRepository.getInstance().initTodayInfo()
        }
    }

    @After
    fun stop() {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
        app.activateVip(false)
        AdConfigure.instance.adEnabled = true
    }

    private fun launchHome() {
        ActivityScenario.launch(SplashActivity::class.java)
        var home = false
        // nextStartedActivity hands out each started intent once. Activities started before home
        // are consumed, and the poll goes on until HomeActivity is among them.
        waitUntil { home = shadowOf(app).nextStartedActivity?.component?.className == HomeActivity::class.java.name; home }
    }

    /**
     * Only the token differs between tests, so a row found by its token belongs to this test.
     */
    private fun owns(token: String) = BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase(
        """{"orderId":"GPA.2","productId":"retouchleap.month.5.99_3","purchaseTime":1700000000000,"purchaseToken":"$token"}""", "")))

    /** The stored row of a purchase (by its token: work of earlier tests may still be landing). */
    private fun stored(token: String): GooglePayVipInfoBean? = runBlocking { db.getVipInfos() }.firstOrNull { it.purchaseToken == token }

    @Test
    fun aSubscriptionBillingKnowsMakesTheUserVipAndIsStored() {
        owns("restore-1")
        launchHome()
        waitUntil { stored("restore-1") != null }
        // The stored row keeps the billing purchase's product id and token, with notificationType
        // 4.
        assertEquals("retouchleap.month.5.99_3/restore-1/4", stored("restore-1")!!.run { "$productId/$purchaseToken/$notificationType" })
        assertTrue(app.isVip && BaseContext.instance.isVip() && MaterialManager.instance.isVip)
    }

    @Test
    fun accountHoldOutweighsASubscriptionBillingLists() {
        owns("hold-2")
        val manager = GooglePayManager.getInstance()
        // This result is not checked. The second call below must report VIP from the listed
        // purchase.
        runBlocking { manager.queryIsVip() } // connects billing, as the launch does
        assertTrue(runBlocking { manager.queryIsVip() })
        runBlocking {
            db.insertVipInfo(GooglePayVipInfoBean().apply {
                productId = "retouchleap.month.5.99_3"; orderId = "GPA.2"; purchaseToken = "hold-2"; notificationType = 5
            })
        }
        // A stored row for the same token with notificationType 5 makes queryIsVip false, though
        // billing still lists the purchase, and all three VIP flags follow it.
        assertFalse(runBlocking { manager.queryIsVip() })
        assertFalse(app.isVip || BaseContext.instance.isVip() || MaterialManager.instance.isVip)
    }
}
