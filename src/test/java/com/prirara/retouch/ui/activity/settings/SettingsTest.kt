package com.prirara.retouch.ui.activity.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.SettingsLanguageActivity
import com.prirara.retouch.ui.dialog.CopyRightDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * Advances the main looper's clock by ms, 600 ms by default, running the posted work that
     * falls due.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Up to 100 rounds of 200 ms looper time plus 20 ms real sleep, roughly 22 seconds of real and
     * looper time, before failing. The sleep gives work on other threads time to post its start;
     * the first recorded start is returned and removed.
     */
    private fun nextStarted(): Intent {
        repeat(100) {
            idle(200)
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no activity started")
    }

    @Test
    fun eachRowOpensWhatItShould() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // Idles before each tap so that the previous tap's click throttle and any posted work have
        // passed.
        fun tap(id: Int): Intent {
            idle()
            scenario.onActivity { it.findViewById<View>(id).performClick() }
            return nextStarted()
        }
        assertEquals(SettingsLanguageActivity::class.java.name, tap(R.id.cl_select_language).component?.className)
        // Web pages are opened by a URL in the intent's data, compared as a string.
        assertEquals(app.getString(R.string.privacy_url), tap(R.id.cl_privacy_policy).dataString)
        assertEquals(app.getString(R.string.terms_of_service_url), tap(R.id.cl_user_agreement).dataString)
        // No purchase (billing answers unpaid): the general subscriptions page.
        assertEquals("https://play.google.com/store/account/subscriptions", tap(R.id.cl_manage_subscription).dataString)

        scenario.onActivity {
            assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName,
                it.findViewById<TextView>(R.id.tv_version_info).text.toString())
        }
        // Six version taps within three seconds (each past the 500 ms click throttle) show the copyright.
        repeat(6) { i ->
            scenario.onActivity {
                // Checked before every tap, so the dialog must not appear before the sixth tap.
                assertNull(it.supportFragmentManager.fragments.firstOrNull { f -> f is CopyRightDialog })
                it.findViewById<View>(R.id.cl_version).performClick()
            }
            // 520 ms is past the 500 ms throttle, so each tap counts; the sixth tap comes 5 × 520
            // = 2600 ms after the first, inside three seconds.
            idle(520)
        }
        // After the sixth tap the dialog is among the activity's fragments.
        scenario.onActivity { assertNotNull(it.supportFragmentManager.fragments.firstOrNull { f -> f is CopyRightDialog }) }
    }
}
