/*
 * Tests RemoveBrushActivity in its brush, blemish and clone stamp modes, using native graphics.
 * The picture is a 160 x 160 gradient with a red 20 x 20 square at 70 to 89. open saves the
 * picture, starts the screen as EditorServiceWrap does, launches the recorded intent and waits for
 * the fragment's removeView to have a width. After that, tap, slide and touch drive the fragment
 * on the main thread. Brush removal is checked through the server, with requests counted by
 * AiRoutes.inpaints, and on the device. The tests also cover the mask, undo and redo, recreation,
 * and which screen each export starts.
 */
package com.sysalor.editor.activity

import android.Manifest
import com.prirara.retouch.Host
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.bitmap.BitmapHolder
import com.prirara.retouch.App
import com.prirara.retouch.db.AppDatabase
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.activity.ExportActivity
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.remove.RemoveBrushFragment
import com.sysalor.editor.replacesky.activity.ReplaceSkyActivity
import com.sysalor.editor.view.remove.RemoveView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.AiRoutes
import stubs.server.StandInServer
import java.io.File
import java.time.Duration
import kotlin.math.abs
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemoveBrushTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * runOnMainSync runs each action on the main thread and returns only after it has finished.
     */
    private val main = InstrumentationRegistry.getInstrumentation()
    private lateinit var scenario: ActivityScenario<RemoveBrushActivity>

    @Before
    fun host() {
        // The database object outlives each test's application; each test starts with no remote config fetched.
        AppDatabase.getInstance(app).clearAllTables()
        Host.online(app)
    }

    /** 160 x 160 of a smooth gradient, with a red 20 x 20 object in the middle. */
    private fun ground(x: Int, y: Int) = Color.rgb(60 + x / 4, 90 + y / 4, 160)
    /**
     * ground(10, 10) is rgb(62, 92, 160). Across the picture red runs from 60 to 99 and green from
     * 90 to 129, while blue stays at 160.
     */
    private fun picture(): Uri {
        val bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)
        // Pixels with x and y both from 70 to 89 are red, and every other pixel is ground(x, y).
        for (y in 0 until 160) for (x in 0 until 160) bitmap.setPixel(x, y, if (x in 70 until 90 && y in 70 until 90) Color.RED else ground(x, y))
        val file = File(app.cacheDir, "picture.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /**
     * A plain alias for waitFor.
     */
    private fun <T> until(what: String, get: () -> T?) = waitFor(what, get)

    /** Opens the screen as home's cards do once the gallery hands back a picture. */
    private fun open(funType: Int): RemoveBrushFragment {
        // The screen is started from a throwaway activity. Robolectric records the start, and the
        // next statement launches it.
        main.runOnMainSync {
            EditorServiceWrap.startRemoveBrushActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), picture(), funType)
        }
        var fragment: RemoveBrushFragment? = null
        scenario = ActivityScenario.launch<RemoveBrushActivity>(shadowOf(app).nextStartedActivity).onActivity {
            // single() fails if the screen holds other than exactly one fragment.
            fragment = it.supportFragmentManager.fragments.single() as RemoveBrushFragment
        }
        // A width above 0 means the view is laid out, which touch needs to work out its scale.
        until("the picture is shown") { fragment!!.removeView?.takeIf { it.width > 0 } }
        return fragment!!
    }

    private fun RemoveBrushFragment.view(id: Int): View = requireView().findViewById(id)
    /** A tap, after the pause the screen's double-tap guard asks for. */
    private fun RemoveBrushFragment.tap(id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { view(id).performClick() }
    }
    private fun RemoveBrushFragment.slide(id: Int, progress: Int) = main.runOnMainSync { (view(id) as SeekBar).progress = progress }

    /** One finger through the given points of the picture. */
    private fun RemoveBrushFragment.touch(vararg points: Pair<Float, Float>) = main.runOnMainSync {
        val v = removeView!!
        // The picture is fitted by the smaller ratio and centred. For a 320 x 480 view the scale
        // is 2, the x offset 0 and the y offset (480 - 320) / 2 = 80, so picture point (80, 80) is
        // touched at (160, 240).
        val scale = min(v.width / 160f, v.height / 160f)
        val t = SystemClock.uptimeMillis()
        // The first point is the down, the last is the up, and the ones between are moves, 20 ms
        // apart. Tests repeat their last point so that a move also reaches it.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val e = MotionEvent.obtain(t, t + i * 20L, action, (v.width - 160 * scale) / 2 + x * scale, (v.height - 160 * scale) / 2 + y * scale, 0)
            v.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /**
     * Counts the marked mask pixels down column 80, which gives the height of the mask where the
     * strokes cross that column.
     */
    private fun marked(view: RemoveView) = (0 until 160).count { Color.alpha(view.maskBitmap.getPixel(80, it)) > 0 }

    /**
     * A pixel passes when red is above 240 and green below 16, which is near pure red.
     */
    private fun assertRed(c: Int) = assertTrue(Integer.toHexString(c), Color.red(c) > 240 && Color.green(c) < 16)

    private fun assertFilled(bitmap: Bitmap) {
        // Every pixel of the square must have red below 120 and blue within 40 of 160, like the
        // ground there, whose red is 77 to 82.
        for (y in 70 until 90) for (x in 70 until 90) {
            val c = bitmap.getPixel(x, y)
            assertTrue("($x, $y) is ${Integer.toHexString(c)}", Color.red(c) < 120 && abs(Color.blue(c) - 160) < 40)
        }
        // The pixel at (10, 10), far from the square, must keep its exact ground colour.
        assertEquals(ground(10, 10), bitmap.getPixel(10, 10))
    }

    @Test
    fun removesAPaintedObjectThroughTheServerAndGoesOnToSave() {
        // The fetch is done here because the Before step left no remote config.
        AppRemoteConfig.getInstance().fetchRemoteConfig().blockingGet() // the splash's fetch: AiqiRetouchSwitch is on
        val fragment = open(RemoveBrushActivity.FUN_TYPE_REMOVE_BRUSH)
        // Brush size 100, so that the stroke along row 80 covers the square's full height.
        fragment.slide(R.id.sb_brush_size, 100)
        // The stroke runs from x 60 to x 100 through the square. The last point is repeated so
        // that a move also reaches it before the up.
        fragment.touch(60f to 80f, 80f to 80f, 100f to 80f, 100f to 80f)
        // The go button is shown once something is marked.
        assertTrue(fragment.view(R.id.iv_go).visibility == View.VISIBLE)

        // The request count beforehand, so that exactly one more can be checked.
        val served = AiRoutes.inpaints()
        fragment.tap(R.id.iv_go)
        // The wait ends once (80, 80) is no longer red.
        val result = until("the area comes back filled") { fragment.removeView!!.bitmap.takeIf { it.getPixel(80, 80) != Color.RED } }
        // Exactly one request reached the server.
        assertEquals(served + 1, AiRoutes.inpaints())
        assertFilled(result)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.tap(R.id.iv_export)
        // After saving, the next screen started is ReplaceSkyActivity.
        assertEquals(ReplaceSkyActivity::class.java.name, until("the next screen") { shadowOf(app).nextStartedActivity }.component?.className)
        // BitmapCache.inputBitmap holds the same pixels as the removal result.
        assertTrue(BitmapCache.inputBitmap!!.sameAs(result))
    }

    @Test
    fun withTheSwitchOffOrTheServerDownTheObjectIsRemovedOnTheDevice() {
        // No fetch is made here, so removal runs on the device, as the test's name states.
        val fragment = open(RemoveBrushActivity.FUN_TYPE_REMOVE_BRUSH)
        fragment.slide(R.id.sb_brush_size, 100)
        fragment.touch(60f to 80f, 80f to 80f, 100f to 80f, 100f to 80f)
        val served = AiRoutes.inpaints()
        fragment.tap(R.id.iv_go)
        // The device removal fills the square just as the server removal did.
        assertFilled(until("the local removal") { fragment.removeView!!.bitmap.takeIf { it.getPixel(80, 80) != Color.RED } })

        // Undo brings the marked picture back; with the switch on and no server, the code falls back to the device.
        fragment.tap(R.id.iv_undo)
        // After undo, (80, 80) is red again.
        assertEquals(Color.RED, fragment.removeView!!.bitmap.getPixel(80, 80))
        // The mask is still marked after undo, so go can be tapped again without a new stroke.
        assertTrue(marked(fragment.removeView!!) > 0)
        AppRemoteConfig.getInstance().fetchRemoteConfig().blockingGet()
        StandInServer.stop()
        fragment.tap(R.id.iv_go)
        assertFilled(until("the fallback removal") { fragment.removeView!!.bitmap.takeIf { it.getPixel(80, 80) != Color.RED } })
        // Neither run sent a request to the server.
        assertEquals(served, AiRoutes.inpaints())
        // When the fallback ends, the progress bar is hidden and the fragment no longer reports
        // touching.
        assertEquals(View.GONE, fragment.view(R.id.cl_progress_bar).visibility)
        assertFalse(fragment.isTouching())
    }

    @Test
    fun theMaskFollowsTheBrushAndAnEmptyMaskRemovesNothing() {
        val fragment = open(RemoveBrushActivity.FUN_TYPE_REMOVE_BRUSH)
        // Tapping go with an empty mask changes nothing.
        fragment.tap(R.id.iv_go)
        assertEquals(View.GONE, fragment.view(R.id.cl_progress_bar).visibility)
        assertFalse(fragment.isTouching())

        val view = fragment.removeView!!
        // The same fitting scale that touch uses.
        val scale = min(view.width / 160f, view.height / 160f)
        // Brush size 40 is in view pixels, so it marks 40 / scale picture rows in column 80. At
        // scale 2 that is 20.
        fragment.slide(R.id.sb_brush_size, 40)
        fragment.touch(40f to 80f, 80f to 80f, 120f to 80f, 120f to 80f)
        assertEquals(40 / scale, marked(view).toFloat(), 2f)
        fragment.tap(R.id.cl_remove_brush_eraser)
        fragment.slide(R.id.sb_brush_size, 100)
        // The eraser at size 100, run down column 80 from y 40 to y 120, clears every mark in that
        // column.
        fragment.touch(80f to 40f, 80f to 80f, 80f to 120f, 80f to 120f)
        assertEquals(0, marked(view))
        fragment.tap(R.id.iv_undo)
        // Undo brings back the marks the eraser cleared.
        assertEquals(40 / scale, marked(view).toFloat(), 2f)
    }

    @Test
    fun theRecreatedScreenHoldsOneBrushFragment() {
        open(RemoveBrushActivity.FUN_TYPE_REMOVE_BRUSH)
        // single() throws if the recreated screen holds a second fragment.
        scenario.recreate().onActivity { it.supportFragmentManager.fragments.single() as RemoveBrushFragment }
    }

    @Test
    fun blemishModeRepairsATappedSpotAndSaves() {
        val fragment = open(RemoveBrushActivity.FUN_TYPE_BLEMISH)
        // Blemish mode shows its own bottom bar.
        assertEquals(View.VISIBLE, fragment.view(R.id.cl_blemish_bottom_bar).visibility)
        // A down and an up at one point make a tap on the centre of the square.
        fragment.touch(80f to 80f, 80f to 80f)
        assertFilled(until("the spot is repaired") { fragment.removeView!!.bitmap.takeIf { it.getPixel(80, 80) != Color.RED } })

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.tap(R.id.iv_export)
        val export = until("the export screen") { shadowOf(app).nextStartedActivity }
        assertEquals(ExportActivity::class.java.name, export.component?.className)
        // The intent_click_position extra is 10125 for this mode and 10126 for the clone stamp.
        assertEquals(10125, export.getIntExtra("intent_click_position", 0))
        // The picture handed on in BitmapHolder.placeholderBitmap is the repaired one.
        assertFilled(BitmapHolder.placeholderBitmap!!)
    }

    @Test
    fun cloneStampCopiesThePictureBesideTheBrushAndSaves() {
        val fragment = open(RemoveBrushActivity.FUN_TYPE_CLONE_STAMP)
        assertEquals(View.VISIBLE, fragment.view(R.id.cl_clone_stamp_bottom_bar).visibility)
        val view = fragment.removeView!!
        // view.size divided by the scale gives the brush size in picture pixels. For example, size
        // 40 at scale 2 is 20.
        val offset = (view.size / min(view.width / 160f, view.height / 160f)).toInt()
        // Painting right of the object by the brush's size copies the object there.
        fragment.touch(80f + offset to 80f, 80f + offset to 60f, 80f + offset to 100f, 80f + offset to 100f)
        // save() gives the current picture, in which the copied red lands at (80 + offset, 80).
        assertRed(view.save()!!.getPixel(80 + offset, 80))
        fragment.tap(R.id.iv_undo)
        // Undo puts back the ground colour at that pixel.
        assertEquals(ground(80 + offset, 80), view.save()!!.getPixel(80 + offset, 80))
        // Redo restores the copy before export.
        fragment.tap(R.id.iv_redo)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.tap(R.id.iv_export)
        val export = until("the export screen") { shadowOf(app).nextStartedActivity }
        // The clone stamp's extra, 10126.
        assertEquals(10126, export.getIntExtra("intent_click_position", 0))
        // The picture handed on keeps the copied red beside the square.
        assertRed(BitmapHolder.placeholderBitmap!!.getPixel(80 + offset, 80))
    }
}
