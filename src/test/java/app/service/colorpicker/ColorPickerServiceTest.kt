/*
 * Opens the colour picker dialog over SettingsActivity through the service wrapper and drives it
 * the way a user would. It can tap a palette swatch, click keypad views or touch the hue ring,
 * then presses OK. Each test checks the colour handed to the caller's callback. The palette test
 * also checks the colour stored under "history_color" and that the next picker starts from it.
 */
package app.service.colorpicker

import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.dialog.ColorPickerDialog
import com.prirara.retouch.view.ColorPicker
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.colorpicker.wrap.ColorPickerServiceWrap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class ColorPickerServiceTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * Advancing the main looper's clock by 300 ms runs the work and delayed runnables posted by a
     * show or a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Shows the picker, lets `touch` act on its ColorPicker view, taps the palette entry and the
     * listed views in order, and finally taps OK; returns null if the callback never fired.
     */
    private fun pick(scenario: ActivityScenario<SettingsActivity>, taps: List<Int>, palette: Int? = null, touch: (ColorPicker) -> Unit = {}): Int? {
        var picked: Int? = null
        // The callback only records the colour; it stays null until OK confirms a choice.
        scenario.onActivity { ColorPickerServiceWrap.showColorPicker(it.supportFragmentManager) { c -> picked = c } }
        idle()
        scenario.onActivity { touch((it.supportFragmentManager.findFragmentByTag("colorPicker") as ColorPickerDialog).colorPicker) }
        fun tap(id: Int, palette: Boolean = false) {
            scenario.onActivity {
                val v = (it.supportFragmentManager.findFragmentByTag("colorPicker") as ColorPickerDialog).requireView()
                // A palette index is a child position in the RecyclerView, so it must be an item
                // that is already laid out.
                if (palette) v.findViewById<RecyclerView>(R.id.rv_color).getChildAt(id).performClick() else v.findViewById<View>(id).performClick()
            }
            idle()
        }
        // ButterKnife lets one click through per main-looper turn.
        palette?.let { tap(it, palette = true) }
        (taps + R.id.btn_ok).forEach { tap(it) }
        return picked
    }

    @Test
    fun thePaletteColourComesBackToTheCallerAndIsRemembered() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // The palette's second entry (values/arrays.xml default_palette).
        val picked = pick(scenario, emptyList(), palette = 1)
        assertEquals(Color.BLACK, picked)
        // Reading with WHITE as the default shows that BLACK was actually saved.
        assertEquals(Color.BLACK, SPUtil.getSP("history_color", Color.WHITE))
        // The next picker starts from the remembered colour.
        assertEquals(Color.BLACK, pick(scenario, emptyList()))
    }

    @Test
    fun aTypedHexValueSetsTheColour() {
        val scenario = ActivityScenario.launch(SettingsActivity::class.java)
        // Opening the value field and pressing delete six times clears a six-digit hex value; the
        // keys 1, 2, A, B, 3, C then type 12AB3C.
        val picked = pick(scenario, listOf(R.id.tv_color_value) + List(6) { R.id.iv_delete } +
            listOf(R.id.tv_1, R.id.tv_2, R.id.tv_A, R.id.tv_B, R.id.tv_3, R.id.tv_C))
        assertEquals(Color.parseColor("#12AB3C"), picked)
    }

    @Test
    fun aTapOnTheHueRingSetsThatHue() {
        // Starting from red, hue 0, means a result near 120 can only come from the touch.
        SPUtil.setSP("history_color", Color.RED)
        val picked = pick(ActivityScenario.launch(SettingsActivity::class.java), emptyList()) { p ->
            val a = p.hueToAngle(120f)
            // Kotlin's cos and sin take radians; the point lies 0.41 of the width out from the
            // centre along that angle, on the ring.
            val (x, y) = p.width / 2f + 0.41f * p.width * cos(a) to p.height / 2f + 0.41f * p.width * sin(a)
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { p.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
        }
        // The hue is the first HSV component and may differ from 120 degrees by up to 1.
        assertEquals(120f, FloatArray(3).also { Color.colorToHSV(picked!!, it) }[0], 1f)
    }
}
