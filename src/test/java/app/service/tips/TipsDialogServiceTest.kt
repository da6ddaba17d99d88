/*
 * Shows the tips dialog over SettingsActivity through the service wrapper and checks its two
 * buttons. The sure button must run the caller's callback and leave the activity open; the cancel
 * button must finish the activity. The `show` helper idles the main looper so the dialog fragment
 * is attached before it is looked up.
 */
package app.service.tips

import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.dialog.TipsDialog
import com.sysalor.component.service.tips.wrap.TipsDialogServiceWrap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TipsDialogServiceTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun show(scenario: ActivityScenario<SettingsActivity>, onConfirm: () -> Unit): TipsDialog {
        scenario.onActivity { TipsDialogServiceWrap.showTipsDialog(it, "title", "content", "cancel", "confirm", onConfirm) }
        idle()
        var dialog: TipsDialog? = null
        // `single()` fails when zero or several TipsDialogs are attached, so the first dialog must
        // be gone before the second show.
        scenario.onActivity { dialog = it.supportFragmentManager.fragments.filterIsInstance<TipsDialog>().single() }
        return dialog!!
    }

    @Test
    fun theTipsDialogRunsTheCallbackOnItsSureButtonAndCancelLeavesTheScreen() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        var confirmed = false
        val dialog = show(scenario) { confirmed = true }
        scenario.onActivity {
            // The title passed to the wrapper is what appears in the `tv_content` view.
            assertEquals("title", dialog.requireView().findViewById<TextView>(R.id.tv_content).text.toString())
            dialog.requireView().findViewById<TextView>(R.id.tv_sure).performClick()
            assertTrue(confirmed)
            // Confirming only runs the callback; the activity stays open.
            assertFalse(it.isFinishing)
        }
        val again = show(scenario) {}
        scenario.onActivity {
            again.requireView().findViewById<TextView>(R.id.tv_cancel).performClick()
            // Cancel finishes the hosting activity, not just the dialog.
            assertTrue(it.isFinishing)
        }
    }
}
