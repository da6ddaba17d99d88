/*
 * Opens each VIP page the way the code starts it and checks the plans it shows. Before each test
 * billing is queried once, since the pages expect a connected billing client. The tests capture
 * the intent a page is started with from Robolectric's record and launch that intent themselves.
 * They then poll the running page until its plan rows or description text, filled after billing
 * answers, are present, and check the titles and prices. The last test launches the remove-ad page
 * directly.
 */
package com.prirara.retouch.ui.activity.vip

import android.content.Intent
import com.prirara.retouch.HostRule
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.activity.RemoveAdsActivity
import com.prirara.retouch.ui.fragment.vip.VipUserInfoFragment
import com.prirara.retouch.ui.fragment.vip.VipVideoHeaderFragment
import com.prirara.retouch.waitUntil
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each VIP page opens from where the code opens it and shows the plans billing offers. */
@RunWith(RobolectricTestRunner::class)
class VipPagesTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        // The launch connects billing (SplashViewModel.initDatas); the pages are opened later.
        runBlocking { GooglePayManager.getInstance().queryIsVip() }
    }

    /**
     * onActivity runs on the main thread before returning, so the text read there is what the
     * helper returns.
     */
    private fun <A : android.app.Activity> ActivityScenario<A>.text(id: Int): String {
        var text = ""
        onActivity { text = it.findViewById<TextView>(id).text.toString() }
        return text
    }

    @Test
    fun theUpgradeButtonOfTheFirstUsePageOpensTheMainPageWithItsPlans() {
        ActivityScenario.launch(RemoveAdsActivity::class.java).onActivity {
            it.findViewById<View>(R.id.tv_upgrade).performClick()
        }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VipMainSubscriptionActivity::class.java.name, intent.component?.className)
        // The 0 default makes the check fail when the extra is missing.
        assertEquals(101138, intent.getIntExtra("intent_click_position", 0))

        // Launching with the captured intent keeps the extras the upgrade button set.
        val page = ActivityScenario.launch<VipMainSubscriptionActivity>(intent)
        var rows = 0
        waitUntil {
            page.onActivity { rows = it.findViewById<RecyclerView>(R.id.rv_product).adapter!!.itemCount }
            // Rows and description arrive separately, so the wait needs both before checking.
            rows > 0 && page.text(R.id.tv_start_desc).isNotEmpty()
        }
        // The strategy's three plans, each labelled from its period and priced; the first is selected and priced on the button.
        assertEquals(3, rows)
        page.onActivity {
            val rv = it.findViewById<RecyclerView>(R.id.rv_product)
            // Rows are read from the laid-out children, each as "title price", e.g. "Week $1.99"
            // for the first.
            assertEquals(listOf("Week $1.99", "Month $5.99", "Year $59.99"), (0 until 3).map { i ->
                rv.getChildAt(i).run { "${findViewById<TextView>(R.id.tv_title).text} ${findViewById<TextView>(R.id.tv_price).text}" } })
        }
        // The first plan is the selected one, so its price, $1.99, appears in the button text.
        assertTrue(page.text(R.id.tv_start_desc).contains("$1.99"))
        page.onActivity {
            assertTrue(it.supportFragmentManager.findFragmentById(R.id.fl_header) is VipVideoHeaderFragment)
            assertTrue(it.supportFragmentManager.findFragmentById(R.id.fl_user_info) is VipUserInfoFragment)
        }
    }

    @Test
    fun thePromotionPageOpensThroughTheVipServiceWithTheTrialPlan() {
        ActivityScenario.launch(RemoveAdsActivity::class.java).onActivity {
            // The two numbers are handed to the service wrapper unchanged; the test only checks
            // which activity it starts.
            SubscriptionVipServiceImplWrap.toVipPromotionActivity(it, 10123, 10091)
        }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VipPromotionActivity::class.java.name, intent.component?.className)

        val page = ActivityScenario.launch<VipPromotionActivity>(intent)
        // The trial plan's price shows up once billing has answered.
        waitUntil { page.text(R.id.tv_product_info).contains("$5.99") }
    }

    @Test
    fun leavingThePropagandaPageOffersTheFreeTrialPage() {
        val propaganda = ActivityScenario.launch(VipPropagandaActivity::class.java)
        propaganda.onActivity { it.onBackPressed() }
        var intent: Intent? = null
        // Leaving the page starts the next one after a delay, so the started-activity record is
        // polled and the intent kept.
        waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(VipFreeTrialActivity::class.java.name, intent!!.component?.className)

        // Launched from the captured intent so it carries whatever the propaganda page set.
        val page = ActivityScenario.launch<VipFreeTrialActivity>(intent)
        waitUntil { page.text(R.id.tv_start_desc).contains("$5.99") }
    }

    /** No screen of the tree opens it (SubscriptionVipService.removeAdSubVipLauncher has no caller). */
    @Test
    fun theRemoveAdPageShowsTheTrialPlan() {
        // Launched directly with no extras.
        val page = ActivityScenario.launch(VipRemoveAdTipsActivity::class.java)
        waitUntil { page.text(R.id.tv_start_desc).contains("$5.99") }
    }
}
