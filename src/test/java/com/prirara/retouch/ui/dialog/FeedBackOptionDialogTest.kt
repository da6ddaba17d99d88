/*
 * Shows the feedback option dialog over the settings screen and checks that confirm needs a picked
 * option. Tapping the same option twice turns it off again, so confirm only shows a toast and the
 * dialog stays. With two options picked, confirm dismisses the dialog and sets "feedback_num" in
 * shared preferences. idle runs the main looper for 300 ms after each step, so the dialog's
 * transaction and the toast take effect before the asserts.
 */
package com.prirara.retouch.ui.dialog

import android.os.Looper
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.sysalor.common.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedBackOptionDialogTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    @Test
    fun confirmNeedsAnOptionPicked() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        val dialog = FeedBackOptionDialog()
        scenario.onActivity { dialog.show(it.supportFragmentManager, "feedback") }
        idle()
        // Each click runs on the main thread through the scenario, on a view looked up in the
        // dialog's own layout, so the dialog must already be shown.
        fun tap(id: Int) = scenario.onActivity { dialog.requireView().findViewById<View>(id).performClick() }
        // Picking an option and picking it again leaves none: confirm then only shows a toast.
        tap(R.id.cl_opt_2); tap(R.id.cl_opt_2); tap(R.id.tv_confirm)
        idle()
        assertEquals(app.getString(com.sysalor.common.R.string.a269), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)

        // Two different options are picked before confirm.
        tap(R.id.cl_opt_1); tap(R.id.cl_opt_3); tap(R.id.tv_confirm)
        idle()
        assertFalse(dialog.isAdded)
        // The default passed is false, so true proves the dialog wrote the flag.
        assertTrue(SPUtil.getSP("feedback_num", false))
    }
}
