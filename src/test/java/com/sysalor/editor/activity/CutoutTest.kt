/*
 * Drives the cut-out screen end to end under Robolectric. open() writes a synthetic picture,
 * starts the cut-out activity for a result and waits until its doodle view shows the picture in
 * cut-out mode. The fragment extensions tap buttons, drag a finger across picture coordinates, run
 * the automatic cut-out and read back the doodle bitmap. Each test chains open, cut, brush and
 * export steps, and its pixel checks rely on the known layout of ground and subject. The consent
 * flag lives in shared preferences and is reset after every test, so each test starts unagreed
 * unless it sets the flag itself.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.ui.dialog.AiCutoutPermissionDialog
import com.prirara.retouch.waitFor
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.cutout.CutoutFragment
import com.sysalor.editor.view.doodle.DoodleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.io.File
import java.time.Duration
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class CutoutTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()
    /**
     * Preference key of the AI cut-out consent; the first test expects it to turn true through the
     * dialog, the second sets it beforehand.
     */
    private val agreed = "sp_agree_use_ai_cutout_service"
    /**
     * Both are assigned only by open(), so stop() expects every test to have opened the screen.
     */
    private lateinit var scenario: ActivityScenario<CutoutActivity>
    private lateinit var activity: CutoutActivity

    @After
    fun stop() {
        scenario.close()
        // Clears the consent so the next test meets the dialog again.
        SPUtil.setSP(agreed, false)
    }

    /** 120 x 90 of a light ground with a red 40 x 40 subject at (40, 25). */
    private val ground = Color.rgb(200, 210, 190)
    private fun picture(): Uri {
        val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(ground) }
        // The subject covers x 40..79 and y 25..64, so (60, 45) and (60, 30) lie inside it, while
        // (5, 5), (15, 10), (15, 80) and (100, 80) are ground.
        for (y in 25 until 65) for (x in 40 until 80) bitmap.setPixel(x, y, Color.RED)
        val file = File(app.cacheDir, "subject.png")
        // PNG at quality 100 keeps the exact colours that the pixel checks compare against.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** As home's cut-out card does with the gallery's pick (the result comes back under 9009). */
    private fun open(): CutoutFragment {
        main.runOnMainSync {
            // The throwaway activity only serves as the starter; Robolectric records the intent it
            // launches instead of running it.
            EditorServiceWrap.startCutoutActivityForResult(Robolectric.buildActivity(Activity::class.java).setup().get(), picture(),
                cutoutOptions = CutoutOptions(externalPublicDirectory = "DCIM/RetouchLeap/Materials/"), requestCode = 9009)
        }
        // Launched for a result so that scenario.result can be read after export finishes the
        // activity.
        scenario = ActivityScenario.launchActivityForResult(shadowOf(app).nextStartedActivity)
        scenario.onActivity { activity = it }
        val fragment = waitFor("the cut-out screen") { activity.supportFragmentManager.findFragmentByTag("Cutout") as CutoutFragment? }
        // Waits until the doodle view has a size and is in CUTOUT mode, because stroke() maps
        // coordinates through the view's width and height.
        waitFor("the picture") { fragment.doodleView?.takeIf { it.width > 0 && it.mode == DoodleView.Mode.CUTOUT } }
        return fragment
    }

    private fun CutoutFragment.tap(id: Int) {
        // Advances the main looper by 700 ms, running whatever was posted in that window, before
        // the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { requireView().findViewById<View>(id).performClick() }
    }

    /** One finger from (x0, y) to (x1, y) of the picture. */
    private fun CutoutFragment.stroke(x0: Float, x1: Float, y: Float) = main.runOnMainSync {
        val v = doodleView!!
        // The picture is fitted into the view and centred. For example, a 240 x 240 view gives
        // scale min(2, 2.67) = 2, a 240 x 180 picture and a vertical margin of 30, so picture
        // point (60, 45) becomes view point (120, 120).
        val scale = min(v.width / 120f, v.height / 90f)
        val t = SystemClock.uptimeMillis()
        // All events share the down time t and are spaced 20 ms apart, so the gesture reads as one
        // continuous drag.
        fun send(action: Int, i: Int, x: Float) = MotionEvent.obtain(t, t + i * 20L, action, (v.width - 120 * scale) / 2 + x * scale,
            (v.height - 90 * scale) / 2 + y * scale, 0).also { v.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0, x0)
        // Five evenly spaced moves; from 30 to 90 they land at 42, 54, 66, 78 and 90.
        for (i in 1..5) send(MotionEvent.ACTION_MOVE, i, x0 + (x1 - x0) * i / 5)
        send(MotionEvent.ACTION_UP, 6, x1)
    }

    /** The auto cut-out, run to its end; the wait dialog is gone then. */
    private fun CutoutFragment.cut() {
        tap(R.id.cl_auto)
        // The block yields null until cutoutJob has completed.
        waitFor("the cut-out") { cutoutJob?.takeIf { it.isCompleted } }
        // A short idle lets the wait dialog's dismissal run before the check that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNull(parentFragmentManager.findFragmentByTag("cutoutImageWaitDialog"))
    }

    /**
     * Reads the doodle view's bitmap in picture coordinates, which is the bitmap the brush edits.
     */
    private fun CutoutFragment.pixel(x: Int, y: Int) = doodleView!!.doodleBitmap.getPixel(x, y)
    private fun consent() = waitFor("the consent dialog") {
        var dialog: AiCutoutPermissionDialog? = null
        scenario.onActivity { dialog = it.supportFragmentManager.findFragmentByTag("AiCutoutPermissionDialog_10048") as AiCutoutPermissionDialog? }
        // Also waits for the dialog's view, since the test reads its buttons through
        // requireView().
        dialog?.takeIf { it.view != null }
    }

    @Test
    fun theServerCutsTheSubjectOutTheBrushRefinesItAndTheCutOutIsSaved() {
        val fragment = open()
        // Not agreed yet: the consent dialog asks first; continue waits for the tick, and the agreement is kept.
        val dialog = consent()
        val goOn = dialog.requireView().findViewById<View>(com.prirara.retouch.R.id.tv_continue)
        // Continue stays disabled until the checkbox is ticked.
        assertFalse(goOn.isEnabled)
        main.runOnMainSync { dialog.requireView().findViewById<CheckBox>(com.prirara.retouch.R.id.checkbox).isChecked = true; goOn.performClick() }
        assertTrue(SPUtil.getSP(agreed, false))

        fragment.cut()
        // After the cut the ground is transparent and the subject keeps its colour.
        assertEquals(0, Color.alpha(fragment.pixel(5, 5)))
        assertEquals(Color.RED, fragment.pixel(60, 45))

        // Erase takes a band off the subject; restore paints the ground back where it was cut away.
        fragment.tap(R.id.cl_erase)
        fragment.stroke(30f, 90f, 45f)
        // The band along y = 45 is cleared, while row 30 of the subject, 15 pixels away, survives.
        assertEquals(0, Color.alpha(fragment.pixel(60, 45)))
        assertEquals(Color.RED, fragment.pixel(60, 30))
        fragment.tap(R.id.cl_restore)
        // Restores along y = 10 over ground that the cut removed; (15, 80) lies outside the stroke
        // and stays transparent.
        fragment.stroke(0f, 30f, 10f)
        assertEquals(ground, fragment.pixel(15, 10))
        assertEquals(0, Color.alpha(fragment.pixel(15, 80)))

        fragment.tap(R.id.iv_export)
        // Export finishes the activity, and its result intent carries the uri of the saved
        // picture.
        waitFor("the result") { activity.takeIf { it.isFinishing } }
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        // The saved file must hold the brushed state: the subject minus the band, the restored
        // ground, and everything else clear.
        val saved = app.contentResolver.openInputStream(scenario.result.resultData.data!!)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(Color.RED, saved.getPixel(60, 30))
        assertEquals(0, Color.alpha(saved.getPixel(60, 45)))
        assertEquals(ground, saved.getPixel(15, 10))
        assertEquals(0, Color.alpha(saved.getPixel(100, 80)))
    }

    @Test
    fun withTheServerDownThePictureStaysWholeAndAgreedUsersAreNotAskedAgain() {
        SPUtil.setSP(agreed, true)
        val fragment = open()
        // Stopped after opening, so only the cut-out request meets the missing server.
        StandInServer.stop()
        fragment.cut()
        // With no server the picture is left whole: ground and subject both keep their colours.
        assertEquals(ground, fragment.pixel(5, 5))
        assertEquals(Color.RED, fragment.pixel(60, 45))
        // No consent dialog appears because the flag was already true.
        scenario.onActivity { assertNull(it.supportFragmentManager.findFragmentByTag("AiCutoutPermissionDialog_10048")) }
    }
}
