/*
 * EditorOn writes a picture to the cache and opens the editor with it the way home's editor card
 * does. It then taps its tools, undo, redo and export as a user would and reads the result from
 * the base layer or from MediaStore. CropTest uses it to drive the crop tool: fixed and free
 * ratios with a dragged frame, a quarter turn with flips, and a perspective tilt, each checked as
 * an undoable step. A last test calls CropRepository directly to check how the ratio items are
 * parsed and how they turn. Every view access goes through on, which runs on the main thread.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.chad.library.adapter.base.BaseQuickAdapter
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.ui.activity.ExportActivity
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.bean.CropRatioBean
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.bean.FunItemBean
import com.sysalor.editor.fragment.EditorHomeFragment
import com.sysalor.editor.fragment.crop.CropMainFragment
import com.sysalor.editor.fragment.crop.CropPerspectiveItemFragment
import com.sysalor.editor.fragment.crop.CropRatioFragment
import com.sysalor.editor.repository.CropRepository
import com.sysalor.editor.view.crop.GestureView
import com.sysalor.editor.view.crop.RuleView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.yalantis.ucrop.view.UCropView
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
import java.io.File
import java.time.Duration

/** The editor on [picture], opened as home's editor card does; its tools are tapped and its picture exported as the user does. */
internal class EditorOn(private val app: App, picture: Bitmap) : AutoCloseable {
    val main = InstrumentationRegistry.getInstrumentation()
    lateinit var activity: EditorActivity
    /**
     * Every launched scenario, so close can shut them down newest first, the export screen before
     * the editor.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()
    val editor: EditorView

    init {
        // A fixed name, so each EditorOn overwrites the previous pick.
        val file = File(app.cacheDir, "pick.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // startEditor needs an activity to start from, so a bare one is built; the intent it
        // starts is read back from the application shadow.
        main.runOnMainSync { EditorServiceWrap.startEditor(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file)) }
        scenarios += ActivityScenario.launch<EditorActivity>(shadowOf(app).nextStartedActivity).onActivity { activity = it }
        // Waits until the editor view exists and its undo stack holds exactly one entry; every
        // test counts its undo and redo from there.
        editor = waitFor("editor") { on { it.editorView?.takeIf { v -> v.undoStackLiveData.value?.size == 1 } } }
    }

    /**
     * Runs block on the main thread with the editor activity and returns its value; the waits and
     * assertions read views only through it.
     */
    fun <T> on(block: (EditorActivity) -> T): T = onMain { block(activity) }

    /**
     * Read anew on every access, so after undo or redo it gives the base layer's current bitmap.
     */
    val picture: Bitmap get() = on { (editor.layers[0] as BackgroundLayer).bitmap }

    /** A tap, after the pause the double-tap guards ask for. */
    fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        main.runOnMainSync { v.performClick() }
    }

    /** Taps the item of a list that [pick] chooses. */
    fun <T> tapItem(list: RecyclerView, pick: (T) -> Boolean) {
        @Suppress("UNCHECKED_CAST")
        val i = on { (list.adapter as BaseQuickAdapter<T, *>).data.indexOfFirst(pick) }
        on { list.scrollToPosition(i) }
        tap(waitFor("item $i") { on { list.findViewHolderForAdapterPosition(i)?.itemView } })
    }

    /** Taps the tool of the editor's list with this type. */
    fun tool(type: Int) {
        val home = on { it.supportFragmentManager.findFragmentById(R.id.frag_editor) as EditorHomeFragment }
        // The list is awaited because the home fragment's view may not exist yet.
        tapItem<FunItemBean>(waitFor("tools") { on { home.view?.findViewById<RecyclerView>(R.id.recycler_view) } }) { it.itemType == type }
    }

    fun undo() {
        stepsSaved(activity)
        tap(on { it.findViewById(R.id.iv_undo) })
    }
    fun redo() = tap(on { it.findViewById(R.id.iv_redo) })

    /** Exports as the user does (PNG) and gives back the saved picture, decoded; [free] keeps the watermark, as a free user's export does. */
    fun export(free: Boolean = false): Bitmap {
        // The watermark (its own job, dropped through a rewarded ad) sends export to the VIP page; its Back goes on to the export.
        if (!free) on { it.removeWatermarkLayer() }
        tap(on { it.findViewById(R.id.iv_export) })
        // Answers the VIP page with RESULT_OK straight to the editor, since Robolectric does not
        // deliver the result itself.
        if (free) waitFor("VIP page") { shadowOf(app).nextStartedActivity }.let { vip -> on { shadowOf(it).receiveResult(vip, Activity.RESULT_OK, null) } }
        // nextStartedActivity removes each intent it returns; takeIf skips any that is not
        // ExportActivity, and polling goes on until one is.
        val export = waitFor("export") { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ExportActivity::class.java.name } }
        scenarios += ActivityScenario.launch<ExportActivity>(export).onActivity {
            // PNG is chosen first; the edit button then finishes the export and starts the next
            // screen, awaited below.
            it.findViewById<View>(com.prirara.retouch.R.id.tv_png).performClick()
            it.findViewById<View>(com.prirara.retouch.R.id.tv_edit).performClick()
        }
        waitFor("home") { shadowOf(app).nextStartedActivity }
        // The newest MediaStore row by _ID is taken as this export, and its DATA column gives the
        // file to decode.
        val path = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            null, null, MediaStore.Images.Media._ID + " DESC")!!.use { it.moveToFirst(); it.getString(0) }
        return BitmapFactory.decodeFile(path)
    }

    override fun close() = scenarios.reversed().forEach { it.close() }
}

@RunWith(RobolectricTestRunner::class)
class CropTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /** 80 x 60 of red with a blue 20 x 20 block in the top left corner. */
    private fun picture() = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply {
        // The blue block covers x and y 0..19, so (2, 2) and (5, 5) are blue and (40, 30) is red.
        eraseColor(Color.RED)
        for (y in 0 until 20) for (x in 0 until 20) setPixel(x, y, Color.BLUE)
    }

    private fun EditorOn.crop(): CropMainFragment {
        tool(1)
        // Its items act on the gesture view, which comes with the picture.
        return waitFor("crop") { on { (it.supportFragmentManager.findFragmentById(R.id.fl_child_fun) as? CropMainFragment)?.takeIf { f -> (f.view?.findViewById<ViewGroup>(R.id.fl_crop_main_content)?.childCount ?: 0) > 0 } } }
    }

    private fun EditorOn.item(crop: CropMainFragment, type: Int) =
        tapItem<FunItemBean>(waitFor("crop items") { on { crop.view?.findViewById<ViewGroup>(R.id.fl_crop_main_fun_content)?.findViewById<RecyclerView>(R.id.recycler_view) } }) { it.itemType == type }

    /** The crop screen's own loading view (its pages have theirs). */
    private fun EditorOn.loading(crop: CropMainFragment) = on { (crop.requireView() as ViewGroup).children.single { it.id == R.id.view_loading }.visibility }

    private fun EditorOn.gesture(crop: CropMainFragment) = on { crop.requireView().findViewById<ViewGroup>(R.id.fl_crop_main_content).getChildAt(0) as GestureView }

    /**
     * Reified, so the wait is labelled with the fragment class it expects in
     * fl_crop_child_content.
     */
    private inline fun <reified F : Fragment> EditorOn.child(crop: CropMainFragment): F =
        waitFor(F::class.java.simpleName) { on { crop.childFragmentManager.findFragmentById(R.id.fl_crop_child_content) as? F } }

    /** Back from the crop screen records the picture as a step; the editor is shown again. */
    private fun EditorOn.close(crop: CropMainFragment) {
        tap(on { crop.requireView().findViewById(R.id.iv_back) })
        waitFor("editor again") { on { it.findViewById<View>(R.id.fl_child_fun).takeIf { v -> v.visibility == View.GONE } } }
    }

    /**
     * Only red and blue are compared, each within 40; for example, expected blue (0, 0, 255)
     * passes against (30, 0, 230).
     */
    private fun assertColor(expected: Int, actual: Int) = assertTrue(Integer.toHexString(actual),
        Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40)

    @Test
    fun freeAndFixedRatiosSetTheCropFrameAndTheCropIsAStepThatUndoesAndExports(): Unit = EditorOn(app, picture()).use { e ->
        val crop = e.crop()
        e.item(crop, 101)
        val ratio = e.child<CropRatioFragment>(crop)
        fun find(id: Int) = e.on { ratio.requireView().findViewById<View>(id) }
        fun size() = e.on { listOf(R.id.tv_ratio_w, R.id.tv_ratio_h).map { ratio.requireView().findViewById<TextView>(it).text.toString() } }
        // Loaded: the frame shows the whole picture, in its pixels, and the loading view is gone.
        waitFor("loaded") { size().takeIf { it == listOf("80px", "60px") } }
        assertEquals(View.GONE, e.loading(crop))
        val ratios = find(R.id.crop_ratio_recycler_view) as RecyclerView
        // On the 80 x 60 picture, 1:1 gives the largest square that fits, 60 x 60.
        e.tapItem<CropRatioBean>(ratios) { it.title == "1:1" }
        assertEquals(listOf("60px", "60px"), size())
        // Free takes the picture's ratio at the zoom the square left; the frame's top right corner is then dragged in.
        e.tapItem<CropRatioBean>(ratios) { it.cropType == 0 }
        // The square's 60 px width is kept at the picture's 4:3 ratio: 60 * 3 / 4 = 45.
        assertEquals(listOf("60px", "45px"), size())
        val overlay = e.on { (find(R.id.crop_view) as UCropView).overlayView }
        e.on {
            // Copied, so the corner positions stay fixed while the overlay moves its rect during
            // the drag.
            val r = RectF(overlay.cropViewRect)
            val t = SystemClock.uptimeMillis()
            // The top right corner moves left by a quarter of the frame's width: 60 - 15 = 45 px.
            // The height stays 45, giving the square asserted below.
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to r.right, MotionEvent.ACTION_MOVE to r.right - r.width() / 4, MotionEvent.ACTION_UP to r.right - r.width() / 4))
                overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, r.top, 0))
        }
        assertEquals(listOf("45px", "45px"), size())
        e.tap(find(R.id.iv_confirm))
        val shown = e.gesture(crop)
        // Done when the shown bitmap is 45 wide and the crop screen's back stack is down to one
        // entry.
        waitFor("cropped") { e.on { shown.bitmap.takeIf { it.width == 45 && crop.childFragmentManager.backStackEntryCount == 1 } } }
        e.close(crop)

        assertEquals(45 to 45, e.picture.let { it.width to it.height })
        e.undo()
        waitFor("undone") { e.picture.takeIf { it.width == 80 } }
        // The canvas follows the undone picture, not just the base layer.
        assertEquals(80, e.on { e.editor.canvasWidth })
        e.redo()
        waitFor("redone") { e.picture.takeIf { it.width == 45 } }
        // With free = true the watermark layer stays in the picture, which the last assertion
        // looks for.
        val saved = e.export(free = true)
        assertEquals(45 to 45, saved.width to saved.height)
        // The moved corner was the top right one, so the top left block is still inside the crop.
        assertColor(Color.BLUE, saved.getPixel(2, 2))
        assertColor(Color.RED, saved.getPixel(40, 30))
        // The watermark stays in the bottom right corner of the cropped picture, a quarter of its side wide.
        assertTrue((34 until 44).any { x -> saved.getPixel(x, 40).let { Color.red(it) < 200 || Color.blue(it) > 60 } })
    }

    @Test
    fun aQuarterTurnThenFlipsMirrorThePictureAsShown(): Unit = EditorOn(app, picture()).use { e ->
        val crop = e.crop()
        val shown = e.gesture(crop)
        e.item(crop, 105)
        // Turned clockwise, the block is at the top right; a flip mirrors what is shown, not the unturned picture.
        assertColor(Color.BLUE, e.on { shown.save() }.getPixel(55, 5))
        e.item(crop, 103)
        // Mirrored left to right on the turned picture, the block's x 40..59 becomes 0..19.
        assertColor(Color.BLUE, e.on { shown.save() }.getPixel(5, 5))
        e.item(crop, 104)
        e.close(crop)
        val turned = e.picture
        assertEquals(60 to 80, turned.width to turned.height)
        // After item 104 the block sits at the bottom left: rows 0..19 became 60..79 of the 60 x
        // 80 picture, with x still 0..19.
        assertColor(Color.BLUE, turned.getPixel(5, 75))
        assertColor(Color.RED, turned.getPixel(5, 5))
        e.undo()
        waitFor("undone") { e.picture.takeIf { it.width == 80 } }
        e.redo()
        assertColor(Color.BLUE, waitFor("redone") { e.picture.takeIf { it.width == 60 } }.getPixel(5, 75))
        // Without free, export removes the watermark layer first and needs no VIP answer.
        assertEquals(60 to 80, e.export().let { it.width to it.height })
    }

    @Test
    fun perspectiveTiltsThePictureAndKeepsItsCornersCovered(): Unit = EditorOn(app, picture()).use { e ->
        val before = e.picture
        val crop = e.crop()
        e.item(crop, 102)
        val page = e.child<CropPerspectiveItemFragment>(crop)
        val ruler = e.on { page.requireView().findViewById<RuleView>(R.id.ruler_view) }
        e.on {
            val t = SystemClock.uptimeMillis()
            // All events share down time t at y = 10; the drag runs 300 px to the left.
            fun send(action: Int, x: Float) = ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0))
            send(MotionEvent.ACTION_DOWN, 300f)
            send(MotionEvent.ACTION_MOVE, 0f)
            send(MotionEvent.ACTION_UP, 0f)
        }
        // The ruler must have moved the horizontal tilt past 1.
        assertTrue(e.on { page.perspectiveXValue } > 1f)
        e.tap(e.on { page.requireView().findViewById(R.id.iv_export) })
        // The page's export button applies the tilt and pops the page off the crop screen's back
        // stack.
        waitFor("back") { e.on { crop.childFragmentManager.backStackEntryCount.takeIf { it == 1 } } }
        e.close(crop)
        val tilted = e.picture
        assertEquals(80 to 60, tilted.width to tilted.height)
        assertFalse(tilted.sameAs(before))
        // The tilt keeps the 80 x 60 size and leaves no transparent pixel in any of the four
        // corners.
        for ((x, y) in listOf(0 to 0, 79 to 0, 0 to 59, 79 to 59)) assertEquals(255, Color.alpha(tilted.getPixel(x, y)))
        e.undo()
        // sameAs needs identical pixels, so the undo must give the untilted picture back exactly.
        assertEquals(80, waitFor("undone") { e.picture.takeIf { it.sameAs(before) } }.width)
    }

    @Test
    fun withNoPictureHandedOnTheRatioAndPerspectiveItemsOpenNothingAndLeaveNoLoadingView(): Unit = EditorOn(app, picture()).use { e ->
        // As when the editor's copy of its picture fails: the crop screen starts with none.
        e.on { BitmapCache.inputBitmap = null; it.replaceFragment(CropMainFragment.newInstance()) }
        val crop = waitFor("crop") { e.on { it.supportFragmentManager.findFragmentById(R.id.fl_child_fun) as? CropMainFragment }?.takeIf { it.view != null } }
        e.item(crop, 101)
        e.item(crop, 102)
        // Lets 500 ms of posted work run first, so a loading view shown later would be caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, e.loading(crop))
        assertNull(e.on { crop.childFragmentManager.findFragmentById(R.id.fl_crop_child_content) })
        // The editor stays open too: a missing picture does not end the activity.
        assertFalse(e.on { it.isFinishing })
    }

    @Test
    fun ratioItemsParseFromTheirArraysAndRotatableOnesTurnOnASecondTap() {
        val ratios = CropRepository.getInstance().getCropRatioLists()
        // Seven items in list order: the first has cropType 0, the second and fifth have none, and
        // the rest have 1.
        assertEquals(listOf(0, null, 1, 1, null, 1, 1), ratios.map { it.cropType })
        val fixed = ratios.filter { it.cropType == 1 }
        // With false the ratios come back unturned.
        assertEquals(listOf(4f / 3, 16f / 9, 1f, 2f / 3), fixed.map { it.getAspectRatio(false) })
        // Group 1 turns: a tap on the selected 16:9 gives 9:16 and renames it; group 2 stays.
        val wide = fixed[1]
        // getAspectRatio(true) flips the selected item's turn on each call: the first call gives
        // 9:16 and renames it, and the second call brings back 16:9. The order of these asserts
        // therefore matters.
        assertEquals(9f / 16, wide.getAspectRatio(true), 0f)
        assertEquals("9:16", wide.title)
        assertEquals(16f / 9, wide.getAspectRatio(true), 0f)
        // The 2:3 item keeps its ratio even with true.
        assertEquals(2f / 3, fixed[3].getAspectRatio(true), 0f)
    }
}
