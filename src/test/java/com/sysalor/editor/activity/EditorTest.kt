/*
 * Opens the editor through EditorServiceWrap.startEditor on an 80 x 60 red picture and drives it
 * with touches and button clicks, checking layers, undo and redo stacks, the tool list and the
 * exit dialog. onEditor runs a block on the main thread against the activity field. The back test
 * replaces that field after recreation so later calls reach the new instance. drag() turns canvas
 * coordinates into view touches, so assertions compare directly with layer rectangles. Two tests
 * stand apart from the screen and check shape equality and how saving into a missing folder fails.
 */
package com.sysalor.editor.activity

import android.content.DialogInterface
import com.prirara.retouch.HostRule
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.sysalor.common.ui.dialog.ExitDialog
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.EditorHomeFragment
import com.sysalor.editor.replacesky.activity.ReplaceSkyActivity
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.Quadrilateral
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.util.EditorUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @After
    fun stop() {
        scenario?.close()
    }

    private lateinit var activity: EditorActivity
    /**
     * Nullable so stop() also works for the tests that never open the editor.
     */
    private var scenario: ActivityScenario<EditorActivity>? = null

    private fun <T> onEditor(block: (EditorActivity) -> T): T = onMain { block(activity) }

    /** As home's editor card does with the gallery's pick: EditorServiceWrap.startEditor with the picture's uri. */
    private fun openEditor(): EditorView {
        val file = File(app.cacheDir, "pick.png")
        file.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            EditorServiceWrap.startEditor(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file))
        }
        // Robolectric records the intent started by the wrapper; launching it brings up the real
        // activity.
        scenario = ActivityScenario.launch<EditorActivity>(shadowOf(app).nextStartedActivity).onActivity { activity = it }
        // Ready once the undo stack holds its first step, the opened picture.
        return waitFor("editor") { onEditor { a -> a.editorView?.takeIf { it.undoStackLiveData.value?.size == 1 } } }
    }

    /** A one-finger drag in canvas coordinates, sent to the editor view as the user's touches. */
    private fun drag(v: EditorView, x0: Float, y0: Float, x1: Float, y1: Float) = onEditor {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, dt: Long, x: Float, y: Float) =
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, v.toViewX(x), v.toViewY(y), 0))
        send(MotionEvent.ACTION_DOWN, 0, x0, y0)
        // Five evenly spaced moves, 20 ms apart, reach the target before the up.
        for (i in 1..5) send(MotionEvent.ACTION_MOVE, i * 20L, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5)
        send(MotionEvent.ACTION_UP, 120, x1, y1)
    }

    /**
     * The last sticker layer in the list, or null when none is left.
     */
    private fun sticker(v: EditorView) = v.layers.filterIsInstance<StickerLayer>().lastOrNull()

    @Test
    fun aPictureOpensAsTheBaseLayerAndEachToolOfTheListOpens() {
        val editor = openEditor()
        onEditor {
            // Layer 0 is the picture, kept at its 80 x 60 size.
            val base = editor.layers[0] as BackgroundLayer
            assertEquals(80, base.bitmap.width)
            assertEquals(Color.RED, base.bitmap.getPixel(40, 30))
        }
        val home = onEditor { it.supportFragmentManager.findFragmentById(R.id.frag_editor) as EditorHomeFragment }
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val opened = mutableListOf<String>()
        for (i in 0 until onEditor { list.adapter!!.itemCount }) {
            // Lets the previous tool's closing work run before the next item is scrolled to and
            // clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            onEditor { list.scrollToPosition(i) }
            // The view holder exists only once the item is laid out, so the click waits for it.
            waitFor("tool $i") { onEditor { list.findViewHolderForAdapterPosition(i)?.itemView } }.let { v -> onEditor { v.performClick() } }
            opened += waitFor("screen of tool $i") {
                // A tool shows itself in one of four ways, and whichever is found is recorded and
                // then closed. It is either a started activity, the sticker dialog closed by back,
                // the text dialog dismissed, or a visible child fragment in fl_child_fun that is
                // hidden again.
                shadowOf(app).nextStartedActivity?.component?.className
                    ?: onEditor { a -> a.supportFragmentManager.findFragmentByTag("stickerDialog")?.javaClass?.simpleName?.also { a.onBackPressed() } }
                    ?: (home.childFragmentManager.findFragmentByTag("TextEditDialog") as? DialogFragment)?.let { d -> onEditor { d.dismiss() }; d.javaClass.simpleName }
                    ?: onEditor { a ->
                        a.supportFragmentManager.findFragmentById(R.id.fl_child_fun)?.takeIf { a.findViewById<View>(R.id.fl_child_fun).isVisible }
                            ?.javaClass?.simpleName?.also { a.hideFragment() }
                    }
            }
        }
        // Names are compared on the part after the last dot, so a full class name and
        // ".activity.FrameActivity" both reduce to "FrameActivity"; the list also fixes the order
        // of the tools.
        assertEquals(listOf("CropMainFragment", ".activity.FrameActivity", ReplaceSkyActivity::class.java.name, ".activity.FilterActivity",
            "TextEditFragment", "EditorStickerDialogFragment", ".activity.AdjustActivity", ".activity.AtmosphereActivity",
            ".activity.PhotoMaskActivity", ".activity.GraffitiActivity", ".activity.MosaicActivity").map { it.substringAfterLast('.') },
            opened.map { it.substringAfterLast('.') })
    }

    @Test
    fun aStickerIsMovedScaledRotatedAndDeletedByTouchAndTheStepsUndoAndRedo() {
        val editor = openEditor()
        onEditor { it.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }, 0f) }
        // A copy, so that later changes to the sticker cannot alter the saved box.
        val box = onEditor { android.graphics.RectF(sticker(editor)!!.locationRect) }

        // Dragging from the centre moves the sticker, and the box shifts by the same (10, 5).
        drag(editor, box.centerX(), box.centerY(), box.centerX() + 10, box.centerY() + 5)
        val moved = onEditor { android.graphics.RectF(sticker(editor)!!.locationRect) }
        assertEquals(box.left + 10, moved.left, 0.5f)
        assertEquals(box.top + 5, moved.top, 0.5f)

        // Dragging the bottom right corner outwards by (10, 10) scales the sticker up.
        drag(editor, moved.right, moved.bottom, moved.right + 10, moved.bottom + 10)
        val scaled = onEditor { android.graphics.RectF(sticker(editor)!!.locationRect) }
        assertTrue(scaled.width() > moved.width() + 5)

        // Dragging the top right corner round towards the right middle turns the sticker.
        drag(editor, scaled.right, scaled.top, scaled.right + scaled.width() / 2, scaled.centerY())
        assertNotEquals(0f, onEditor { sticker(editor)!!.rotateAngle })

        val undo = onEditor { it.findViewById<View>(R.id.iv_undo) }
        stepsSaved(activity)
        onEditor { undo.performClick() }
        // One undo takes back only the rotation and leaves exactly the scaled box.
        waitFor("undone rotation") { onEditor { sticker(editor)?.takeIf { it.rotateAngle == 0f && it.locationRect == scaled } } }
        onEditor { it.findViewById<View>(R.id.iv_redo).performClick() }
        waitFor("redone rotation") { onEditor { sticker(editor)?.takeIf { it.rotateAngle != 0f } } }
        onEditor { undo.performClick() }
        waitFor("undone again") { onEditor { sticker(editor)?.takeIf { it.rotateAngle == 0f } } }

        // The delete handle sits on the selected layer's top left corner.
        onEditor { editor.selectLayer(sticker(editor)) }
        // A zero-length drag acts as a tap; scaled is again the box after the last undo, so its
        // top left corner is the handle.
        drag(editor, scaled.left, scaled.top, scaled.left, scaled.top)
        assertEquals(null, onEditor { sticker(editor) })
    }

    @Test
    fun undoStopsAtTheFirstStepAndANewStepDropsTheRedos() {
        val editor = openEditor()
        // With only the opening step there is nothing to undo.
        assertEquals(0, onEditor { editor.undo() })
        assertEquals(2, onEditor { editor.layers.size }) // the picture and, for a non-VIP user, the watermark
        onEditor { it.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 0f) }
        // The sticker's step may land later, so undo is retried until it reports 1.
        waitFor("undo") { onEditor { editor.undo().takeIf { it == 1 } } }
        assertEquals(1, onEditor { editor.redoStackLiveData.value!!.size })
        // Pushing a new step clears the redo stack, so redo then has nothing left to do.
        onEditor { editor.addStepItem(editor.layers, false) }
        assertEquals(0, onEditor { editor.redo() })
    }

    @Test
    fun aTouchPicksTheTopmostLayerUnderItAndATouchOnNoLayerPicksNone() {
        val editor = openEditor()
        onEditor {
            it.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 0.9f)
            it.addSticker(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 0.9f)
        }
        val (lower, upper) = onEditor { editor.layers.filterIsInstance<StickerLayer>() }
        // Shifts the upper sticker right by 60 % of its width; with both stickers added at the
        // same spot and 20 wide, it now starts 12 past the lower one.
        onEditor { upper.translate(android.graphics.PointF(0f, 0f), android.graphics.PointF(upper.locationRect.width() * 0.6f, 0f)) }
        // One past the upper's left edge, i.e. 13 past the lower's left edge, which is inside both
        // stickers.
        val overlap = onEditor { android.graphics.PointF(upper.locationRect.left + 1, lower.locationRect.centerY()) }
        drag(editor, overlap.x, overlap.y, overlap.x, overlap.y)
        assertEquals(upper, onEditor { editor.selectedLayer })
        // Two past the lower's left edge, which is left of the upper sticker.
        val lowerOnly = onEditor { android.graphics.PointF(lower.locationRect.left + 2, lower.locationRect.centerY()) }
        drag(editor, lowerOnly.x, lowerOnly.y, lowerOnly.x, lowerOnly.y)
        assertEquals(lower, onEditor { editor.selectedLayer })
        // Picking a layer moves it to the end of the list, the top.
        assertEquals(lower, onEditor { editor.layers.last() })
        val type = onEditor {
            val t = SystemClock.uptimeMillis()
            // A canvas point at x = -30, left of the canvas origin, where no layer lies.
            editor.selectLayer(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, editor.toViewX(-30f), editor.toViewY(30f), 0))
        }
        assertEquals(0, type)
        assertEquals(EditorView.MODE_IDLE, onEditor { editor.currentMode })
    }

    @Test
    fun backFromTheEditorAsksThroughTheExitDialogAndLeavesOnConfirm() {
        openEditor()
        onEditor { it.onBackPressed() }
        waitFor("exit dialog") { onEditor { it.supportFragmentManager.findFragmentByTag("exitDialog") } }
        // Recreated, as on a rotation, the page closes the restored dialog, whose listeners are gone, and asks again on back.
        scenario!!.recreate().onActivity { activity = it }
        // The restored dialog is closed without any user action.
        waitFor("restored dialog closed") { onEditor { it.supportFragmentManager.findFragmentByTag("exitDialog") == null }.takeIf { it } }
        onEditor { it.onBackPressed() }
        val dialog = waitFor("exit dialog") { onEditor { it.supportFragmentManager.findFragmentByTag("exitDialog") as? ExitDialog } }
        onEditor { assertTrue(dialog.dialog!!.isShowing) }
        // Negative keeps the editor open.
        onEditor { (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() }
        assertEquals(false, onEditor { it.isFinishing })
        onEditor { it.onBackPressed() }
        // Waits for a new dialog instance, not the one just dismissed.
        val again = waitFor("exit dialog") { onEditor { (it.supportFragmentManager.findFragmentByTag("exitDialog") as? ExitDialog)?.takeIf { d -> d !== dialog } } }
        onEditor { (again.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitFor("finish") { onEditor { it.isFinishing.takeIf { f -> f } } }
        assertNotNull(again)
    }

    @Test
    fun shapesWithinTheirToleranceAreEqualAndHashAlike() {
        val shape = Quadrilateral().apply { baseRect = RectF(0f, 0f, 100f, 100f) }
        val nudged = Quadrilateral().apply { baseRect = RectF(1f, 0f, 101f, 100f) }
        // A 1 pixel shift stays within the shapes' tolerance; the set holding a single shape shows
        // that their hash codes agree too.
        assertEquals(shape, nudged)
        assertEquals(1, hashSetOf(shape, nudged).size)
    }

    @Test
    fun savingAPictureIntoAMissingFolderFailsToTheCaller() {
        assertThrows(FileNotFoundException::class.java) {
            // The folder "missing" is never created, so opening the file fails and the exception
            // reaches the caller.
            EditorUtil.saveBitmapToFile(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), File(app.cacheDir, "missing/picture.png").path, Bitmap.CompressFormat.PNG)
        }
    }
}
