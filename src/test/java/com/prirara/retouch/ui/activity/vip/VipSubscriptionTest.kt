/*
 * Drives the VIP subscription page under Robolectric against three billing outcomes, each set
 * through the billing client's test purchases: none, a pending purchase and a paid one. Before
 * each test the stored VIP rows are cleared and the VIP state is queried again; after each test
 * the test purchases are reset and the VIP and ad flags are restored in the app's singletons.
 * Every test goes through subscribe, which waits for the page's three plan rows before tapping
 * pay. The test then checks whether the page finishes, the app's VIP flags and the stored rows.
 */
package com.prirara.retouch.ui.activity.vip

import android.app.Activity
import com.prirara.retouch.HostRule
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.ad.AdStrategyImpl
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.waitUntil
import com.sysalor.ad.AdConfigure
import com.sysalor.common.BaseContext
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
import java.time.Duration

/** Choosing a plan on the main page runs the billing flow: unpaid it ends cancelled, paid the user is VIP. */
@RunWith(RobolectricTestRunner::class)
class VipSubscriptionTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        // Both calls run inside runBlocking, so the table is empty and the VIP state re-read
        // before any test launches the page.
        runBlocking {
            GooglePayDbRepository.getDatabase().clearVipInfo()
            GooglePayManager.getInstance().queryIsVip()
        }
    }

    @After
    fun stop() {
        // Passing null clears the purchases the billing client returns, so a later test sees none
        // unless it sets its own.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
        // The VIP state outlives the test's application in these singletons.
        app.activateVip(false)
        AdConfigure.instance.adEnabled = true
    }

    /** Opens the main page, waits for its plans and taps the pay button (the first plan, the week, is selected). */
    private fun subscribe(): ActivityScenario<VipMainSubscriptionActivity> {
        // The page is launched for a result so that the paid test can read page.result once the
        // page finishes.
        val page = ActivityScenario.launchActivityForResult<VipMainSubscriptionActivity>(
            Intent(app, VipMainSubscriptionActivity::class.java).putExtra("intent_click_position", 101138))
        var rows = 0
        // waitUntil re-runs the block until it returns true. The row count is read on the main
        // thread through onActivity and carried out in rows, and pay is tapped only once all three
        // rows exist.
        waitUntil {
            page.onActivity { rows = it.findViewById<RecyclerView>(R.id.rv_product).adapter!!.itemCount }
            rows == 3
        }
        page.onActivity { it.findViewById<View>(R.id.cl_start).performClick() }
        return page
    }

    @Test
    fun withoutPaymentTheFlowEndsCancelledAndThePageStays() {
        val page = subscribe()
        // Idling the main looper for two seconds lets the billing flow run to its end. With no
        // purchase set, the page must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        page.onActivity { assertFalse(it.isFinishing) }
        assertFalse(app.isVip)
        // With nothing paid, no VIP row may have been stored.
        assertTrue(runBlocking { GooglePayDbRepository.getDatabase().getVipInfos() }.isEmpty())
    }

    @Test
    fun aPendingPurchaseIsNotPaidYetAndThePageStays() {
        // The purchase JSON carries a purchaseState and no order id. The test expects this
        // purchase to leave the user unpaid and the page open.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase(
            """{"productId":"retounchleap.week.1.99","purchaseToken":"pending-1","purchaseState":4}""", "")))
        val page = subscribe()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        page.onActivity { assertFalse(it.isFinishing) }
        assertFalse(app.isVip)
    }

    @Test
    fun aPurchaseMakesTheUserVipEverywhereIsStoredAndClosesThePage() {
        // This purchase has an order id, a purchase time and acknowledged false. It is expected to
        // complete the flow.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase(
            """{"orderId":"GPA.1","productId":"retounchleap.week.1.99","purchaseTime":1700000000000,"purchaseToken":"paid-1","acknowledged":false}""", "")))
        val page = subscribe()
        var finishing = false
        // The page finishing is the sign that the flow has ended. isFinishing is read on the main
        // thread on each poll.
        waitUntil { page.onActivity { finishing = it.isFinishing }; finishing }
        assertEquals(Activity.RESULT_OK, page.result.resultCode)
        // The VIP flag must be set in all three places that hold it, not only in the app.
        assertTrue(app.isVip && BaseContext.instance.isVip() && MaterialManager.instance.isVip)
        // Being VIP turns ads off both in the global configuration and for the named placement.
        assertFalse(AdConfigure.instance.adEnabled || AdStrategyImpl.getInstance().isAllowed("Mainfunction_ad"))

        // Verified by the app's server and stored, one row per product.
        var stored = emptyList<com.sysalor.googlepay.db.entity.GooglePayVipInfoBean>()
        // The row is written after the page closes, so the table is polled until it is non-empty.
        waitUntil { stored = runBlocking { GooglePayDbRepository.getDatabase().getVipInfos() }; stored.isNotEmpty() }
        // single() also fails if more than one row was stored. The expected string joins the
        // product id, token and vipStatus with slashes.
        assertEquals("retounchleap.week.1.99/paid-1/1", stored.single().run { "$productId/$purchaseToken/$vipStatus" })
    }
}
