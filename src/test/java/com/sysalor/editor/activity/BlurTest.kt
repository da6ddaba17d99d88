/*
 * Tests the blur tool, opened as home's blur card opens it, on a striped 320 x 320 picture with a
 * red subject. Robolectric's native graphics mode draws the blur, so the pixels read back are
 * really rendered. Helpers send synthetic touches to the strength bar and measure how sharp and
 * how varied one row of the background is. One test exports at the strongest setting and measures
 * the saved picture. The other checks the ends of the strength range and that an export without a
 * subscription opens the VIP page.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.onMain
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity
import com.prirara.retouch.waitFor
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.blur.BlurFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlurTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()
    /**
     * Held so that stop can close it after each test, whether the test passed or not.
     */
    private var screen: ActivityScenario<BlurActivity>? = null

    @After
    fun stop() {
        screen?.close()
        unsubscribe()
    }

    /** 320 x 320: dark and light grey stripes 16 pixels wide (a background to the subject model) around a red 80 x 80 subject in the middle. */
    private fun picture(): Uri {
        val bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
        for (y in 0 until 320) for (x in 0 until 320)
            // x / 16 % 2 alternates grey 100 and 130 every 16 columns. On the first 40 columns of
            // row 2 that gives 100 for 0..15, 130 for 16..31 and 100 for 32..39.
            bitmap.setPixel(x, y, if (x in 120 until 200 && y in 120 until 200) Color.RED else if (x / 16 % 2 == 0) Color.rgb(100, 100, 100) else Color.rgb(130, 130, 130))
        // PNG is lossless, so the stripes reach the tool unchanged; the quality argument has no
        // effect for PNG.
        return Uri.fromFile(File(app.cacheDir, "blur.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } })
    }

    /** Home's blur card with the gallery's pick. */
    private fun open(): BlurFragment {
        // starBlurActivity needs an activity to start from, so a bare activity is built and set up
        // for it. The intent it starts is then taken from the application shadow and launched as
        // the scenario.
        main.runOnMainSync { EditorServiceWrap.starBlurActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), picture()) }
        lateinit var fragment: BlurFragment
        screen = ActivityScenario.launch<BlurActivity>(shadowOf(app).nextStartedActivity).onActivity {
            // onActivity runs on the main thread and returns only after the block, so fragment is
            // assigned before it is read below.
            fragment = it.supportFragmentManager.findFragmentByTag("Blur") as BlurFragment
        }
        waitFor("the picture") { fragment.blurView }
        return fragment
    }

    /** A drag on the strength bar by [dx] pixels, one pixel a step. */
    private fun BlurFragment.slide(dx: Int) = main.runOnMainSync {
        val bar = requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
        val t = SystemClock.uptimeMillis()
        // Every event shares down time t and y = 5, and each is recycled once dispatched.
        fun send(action: Int, x: Float) = MotionEvent.obtain(t, t, action, x, 5f, 0).also { bar.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0f)
        // Each move steps one pixel in the sign of dx; with dx = -400 the moves go -1, -2 ...
        // -400, far enough for the tests to reach the end of the range.
        for (i in 1..abs(dx)) send(MotionEvent.ACTION_MOVE, (i * Integer.signum(dx)).toFloat())
        send(MotionEvent.ACTION_UP, dx.toFloat())
    }

    private fun BlurFragment.tap(id: Int) {
        // Lets 700 ms of main-looper time pass first, then clicks on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { requireView().findViewById<View>(id).performClick() }
    }

    /** The largest step between neighbours along the top left corner's row: 30 for the sharp stripes. */
    private fun edge(bitmap: Bitmap) = (1 until 40).maxOf { abs(Color.red(bitmap.getPixel(it, 2)) - Color.red(bitmap.getPixel(it - 1, 2))) }

    /** The spread of red along the same row, which a stronger blur narrows: 30 for the sharp stripes. */
    private fun spread(bitmap: Bitmap) = (0 until 40).map { Color.red(bitmap.getPixel(it, 2)) }.let { row -> row.maxOf { it } - row.minOf { it } }

    @Test
    fun theBackgroundIsBlurredAroundTheSubjectAndExported() {
        val fragment = open()
        fragment.slide(-400)
        // The strength after the slide to the left is 2, as the second test asserts, so this is
        // the weakest blur's spread.
        val weakest = spread(onMain { fragment.blurView!!.save() })
        fragment.slide(400)
        // Without subscribe, export goes to the VIP page instead, as the second test shows.
        subscribe()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.tap(R.id.iv_export)
        val picture = saved(waitFor("the export screen") { shadowOf(app).nextStartedActivity })
        // The subject's centre stays pure red: only the background is blurred.
        assertEquals(Color.RED, picture.getPixel(160, 160))
        // Under half of the sharp stripes' step of 30.
        assertTrue("${edge(picture)}", edge(picture) < 15)
        // At strength 12 the row must vary less than half as much as at strength 2.
        assertTrue("${spread(picture)} at 12, $weakest at 2", spread(picture) < weakest / 2)
    }

    @Test
    fun theStrengthRunsFromTwoToTwelveAndWithoutASubscriptionExportAsksForOne() {
        val fragment = open()
        fragment.slide(-400)
        assertEquals(2f, fragment.blurView!!.getBlurValue())
        fragment.slide(400)
        assertEquals(12f, fragment.blurView!!.getBlurValue())

        fragment.tap(R.id.iv_export)
        val vip = waitFor("the VIP page") { shadowOf(app).nextStartedActivity }
        assertEquals(VipPromotionActivity::class.java.name, vip.component?.className)
        assertEquals(101131, vip.getIntExtra("intent_click_position", 0))
    }
}
