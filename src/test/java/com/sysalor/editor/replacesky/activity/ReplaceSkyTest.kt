/*
 * Drives the sky replacement screen on a picture whose top half is blue and bottom half green, so
 * pixel colours show what changed. The first test opens the screen from the editor's tool list and
 * waits for the sky to be found. It applies a server material and moves the transform, fusion and
 * feather bars. It then hands the result back to the editor. A second test reaches the screen
 * through the remove brush's export and saves it unchanged. A third opens it with the server
 * stopped and expects the retry footer. Scenarios launched here are kept in screens and closed
 * after each test.
 */
package com.sysalor.editor.replacesky.activity

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.HostRule
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.RemoveBrushActivity
import com.sysalor.editor.activity.ToolFlow
import com.sysalor.editor.activity.dragAcross
import com.sysalor.editor.activity.exportAsSubscriber
import com.sysalor.editor.fragment.remove.RemoveBrushFragment
import com.sysalor.editor.replacesky.adapter.ReplaceSkyAdapter
import com.sysalor.editor.view.sky.SkyView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReplaceSkyTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()
    private val screens = mutableListOf<ActivityScenario<*>>()

    @Before
    fun host() {
        Host.online(app)
    }

    @After
    fun stop() {
        screens.forEach { it.close() }
    }

    /**
     * The red channel tells the two apart, 90 in the sky and 30 in the ground, so red above 150 at
     * a sky pixel can only come from a material.
     */
    private val sky = Color.rgb(90, 150, 230)
    private val ground = Color.rgb(30, 150, 30)

    /** 80 x 80: blue sky over green ground. */
    private fun picture(): Uri {
        val bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)
        // Rows 0 to 39 are sky and 40 to 79 ground, so the feather check at y 37 sits three rows
        // above the edge.
        for (y in 0 until 80) for (x in 0 until 80) bitmap.setPixel(x, y, if (y < 40) sky else ground)
        return Uri.fromFile(File(app.cacheDir, "sky.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } })
    }

    private fun <T : Activity> launch(intent: android.content.Intent): T {
        var activity: T? = null
        // onActivity runs on the main thread and returns only after the block, so activity is set
        // before the !! below.
        screens += ActivityScenario.launchActivityForResult<T>(intent).onActivity { activity = it }
        return activity!!
    }

    private fun tap(view: View) {
        // Idling the main looper for 700 ms first lets posted work and time-based delays run out
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { view.performClick() }
    }

    /** The sky screen once the sky has been looked for. */
    private fun ReplaceSkyActivity.skyView(): SkyView {
        // The app asks the server for the result every 1.5 s of real time: each look waits a little longer than waitFor's own.
        waitFor("the sky") { Thread.sleep(100); findViewById<View>(R.id.process_loading).takeIf { it.visibility == View.GONE } }
        // The container's first child is cast to SkyView; the cast fails if anything else is
        // there.
        return findViewById<FrameLayout>(R.id.fl_container).getChildAt(0) as SkyView
    }

    /** Taps the material list's item at [position]. */
    private fun ReplaceSkyActivity.item(position: Int) {
        val list = findViewById<RecyclerView>(R.id.rv_sky)
        main.runOnMainSync { list.scrollToPosition(position) }
        tap(waitFor("item $position") { list.findViewHolderForAdapterPosition(position)?.itemView })
    }

    /** Picks the server's sky material after the picture's own item and a line: a first tap downloads it, the next applies it. */
    private fun ReplaceSkyActivity.choose() {
        // getOrNull keeps returning null, and waitFor keeps polling, until the server's materials
        // have filled the adapter past index 2.
        val bean = waitFor("the materials") { (findViewById<RecyclerView>(R.id.rv_sky).adapter as ReplaceSkyAdapter).data.getOrNull(2) }
        // A material already on disk skips the downloading tap, so the final item(2) is always the
        // one that applies it.
        if (!bean.isExists) {
            item(2)
            waitFor("the download") { bean.isExists.takeIf { it } }
        }
        item(2)
    }

    @Test
    fun theSkyIsFoundReplacedByAChosenMaterialShiftedFusedFeatheredAndHandedBackToTheEditor() {
        // host.closing ties the flow to the rule so its scenarios close after the test; index 2 is
        // the sky tool's place in the editor list.
        val flow = host.closing(ToolFlow(app, BitmapFactory.decodeFile(picture().path)))
        val (intent, screen) = flow.open<ReplaceSkyActivity>(2)
        val view = screen.skyView()
        screen.choose()
        // A new material starts centred on its transform bar and covers the sky to its right edge.
        val applied = waitFor("the new sky") { view.save()?.takeIf { Color.red(it.getPixel(40, 10)) > 150 } }
        // x 79 is the right edge and y 10 is in the sky; red above 150 there means the material
        // reaches the edge.
        assertTrue(Integer.toHexString(applied.getPixel(79, 10)), Color.red(applied.getPixel(79, 10)) > 150)
        val bar = screen.findViewById<View>(R.id.seek_bar_transform)
        // The width is read on the main thread; the drag starts at w / 2, where a new material
        // leaves the bar, and is repeated until hTransformValue reaches -40 or lower.
        val w = onMain { bar.width.toFloat() }
        // The new material sets the bar in a post of its own, which can undo a drag made before it: drag until it takes.
        waitFor("the bar near its left end") { dragAcross(bar, w / 2, bar.height / 2f, 0f); view.hTransformValue.value?.takeIf { it <= -40f } }
        val shifted = view.save()!!
        // After the shift the material still covers the right edge. At x 40, blue below 150 means
        // that pixel is no longer the old sky's 230, and y 70 must stay green ground.
        assertTrue(Integer.toHexString(shifted.getPixel(79, 10)), Color.red(shifted.getPixel(79, 10)) > 150)
        assertTrue(Integer.toHexString(shifted.getPixel(40, 10)), Color.blue(shifted.getPixel(40, 10)) < 150)
        assertTrue(Integer.toHexString(shifted.getPixel(40, 70)), Color.green(shifted.getPixel(40, 70)) > Color.red(shifted.getPixel(40, 70)))

        // The options share one bar, which the screen sets again from each value: fusion at its left end lets the old sky
        // through, feather at its right end blurs the sky's edge into the ground.
        val option = screen.findViewById<View>(R.id.seek_bar)
        fun slide(to: Float) {
            // Polls until the option bar has been laid out with a width, since it may have none
            // before an option is picked.
            val width = waitFor("the option bar") { onMain { option.width.toFloat() }.takeIf { it > 0 } }
            dragAcross(option, width / 2, option.height / 2f, width * to)
        }
        tap(screen.findViewById(R.id.cl_fusion))
        slide(0f)
        val mixed = view.save()!!
        // With fusion at 0, more of the old sky's blue shows at x 77 than in the shifted picture.
        assertTrue(Integer.toHexString(mixed.getPixel(77, 10)), Color.blue(mixed.getPixel(77, 10)) > Color.blue(shifted.getPixel(77, 10)))
        tap(screen.findViewById(R.id.cl_feather))
        slide(1f)
        // Blurring the sky's red of 90 with the ground's 30 can only lower red near the edge, so
        // feather at its maximum must read below the unblurred value.
        val blurred = view.save()!!.getPixel(40, 37)
        assertTrue(Integer.toHexString(blurred), Color.red(blurred) < Color.red(mixed.getPixel(40, 37)))

        // Saved before the export so the editor's background can be compared with exactly what the
        // screen showed.
        val edited = view.save()!!
        flow.tap(screen.findViewById(R.id.iv_export))
        // back waits for the screen to finish and hands its result to the editor, whose background
        // layer must then equal the edited picture.
        flow.back(intent, screen)
        waitFor("the sky in the editor") { flow.base().takeIf { it.sameAs(edited) } }
    }

    @Test
    fun removeModesNextOpensTheSkyScreenWhoseSaveGoesToTheExportScreen() {
        val source = picture()
        main.runOnMainSync {
            // A bare activity serves as the starter; the intent it starts is read from the
            // application's queue below.
            EditorServiceWrap.startRemoveBrushActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), source, RemoveBrushActivity.FUN_TYPE_REMOVE_BRUSH)
        }
        // single() requires the brush screen to hold exactly one fragment.
        val brush = launch<RemoveBrushActivity>(shadowOf(app).nextStartedActivity).supportFragmentManager.fragments.single() as RemoveBrushFragment
        waitFor("the picture") { brush.removeView?.takeIf { it.width > 0 } }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(brush.requireView().findViewById(R.id.iv_export))

        val screen = launch<ReplaceSkyActivity>(waitFor("the sky screen") { shadowOf(app).nextStartedActivity })
        screen.skyView()
        // exportAsSubscriber runs the tap and yields the exported picture; with no material
        // chosen, it must match the source file pixel for pixel.
        val exported = exportAsSubscriber { tap(screen.findViewById(R.id.iv_export)) }
        assertTrue(exported.sameAs(BitmapFactory.decodeFile(source.path)))
    }

    @Test
    fun withoutTheServerTheMaterialsOfferARetryAndThePictureStaysAsItIs() {
        StandInServer.stop()
        // With the server stopped, the screen is opened directly rather than through the editor.
        main.runOnMainSync { ReplaceSkyActivity.startActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), 101137, picture()) }
        val offline = launch<ReplaceSkyActivity>(shadowOf(app).nextStartedActivity)
        // The adapter gaining a footer is the sign that the material request failed and the retry
        // row was added.
        waitFor("the retry button") { (offline.findViewById<RecyclerView>(R.id.rv_sky).adapter as ReplaceSkyAdapter).hasFooterLayout().takeIf { it } }
        // The sky pixel must still be exactly the original colour.
        assertEquals(sky, offline.skyView().save()!!.getPixel(40, 10))
    }
}
