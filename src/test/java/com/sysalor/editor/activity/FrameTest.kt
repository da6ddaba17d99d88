/*
 * Runs the frame tool from the editor and checks the framed picture. EditorOn opens an editor on
 * an 80 x 60 red picture, and e.tool(13) starts FrameActivity, which the test launches from the
 * recorded intent. A bundled frame is tapped and exported, and the screen's result is handed back
 * to the editor. The editor's picture is then checked for the frame colour on its border and red
 * in its middle, through undo, redo and export.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.fragment.frame.FrameFragment
import com.sysalor.editor.view.editor.layer.FrameLayer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FrameTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * The colour the bundled frame paints on the border. It is compared exactly, with no
     * tolerance.
     */
    private val frameColor = Color.rgb(0x1e, 0x3a, 0x8a)

    @Test
    fun aLocalFrameIsChosenAppliedAroundThePictureUndoneAndExported(): Unit = EditorOn(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }).use { e ->
        e.tool(13)
        // Robolectric records a started activity without running it, so the test launches the
        // screen itself from the recorded intent.
        val started = waitFor("frame screen") { shadowOf(app).nextStartedActivity }
        ActivityScenario.launch<FrameActivity>(started).use { scenario ->
            lateinit var screen: FrameActivity
            scenario.onActivity { screen = it }
            val fragment = e.on { screen.supportFragmentManager.findFragmentByTag("Frame") as FrameFragment }
            // The wait ends only when the fragment's view holds rv_frame and editorView is set,
            // because the frame layer is read from editorView below.
            val list = waitFor("frames") { e.on { fragment.view?.findViewById<RecyclerView>(R.id.rv_frame)?.takeIf { fragment.editorView != null } } }
            e.tapItem<MaterialDataItemBean>(list) { it.materialPackageBean?.themeId == "editorFrame/frame_01/icon.webp" }
            // The layer at index 1 is cast to FrameLayer. A frameType of FRAME_TYPE_NORMAL shows
            // that the tapped frame has been applied.
            waitFor("frame") { e.on { (fragment.editorView!!.layers[1] as FrameLayer).takeIf { it.frameType == FrameLayer.FRAME_TYPE_NORMAL } } }
            e.tap(e.on { fragment.requireView().findViewById(R.id.iv_export) })
            // Export finishes the screen, which leaves RESULT_OK as its result code.
            waitFor("saved") { e.on { screen.isFinishing.takeIf { it } } }
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            // receiveResult hands the finished screen's result to the editor activity by hand.
            e.on { shadowOf(it).receiveResult(started, Activity.RESULT_OK, null) }
        }
        // (1, 1) is a border pixel, which stays red until the frame reaches the editor's picture.
        val framed = waitFor("framed") { e.picture.takeIf { it.getPixel(1, 1) != Color.RED } }
        assertEquals(frameColor, framed.getPixel(1, 30))
        // (40, 30), the middle of the 80 x 60 picture, stays red inside the frame.
        assertEquals(Color.RED, framed.getPixel(40, 30))
        e.undo()
        // After undo the border pixel is red again, and after redo it has the frame colour again.
        waitFor("undone") { e.picture.takeIf { it.getPixel(1, 1) == Color.RED } }
        e.redo()
        waitFor("redone") { e.picture.takeIf { it.getPixel(1, 1) == frameColor } }
        val saved = e.export()
        // (78, 58) lies in the frame near the bottom-right corner of the exported picture.
        assertEquals(frameColor, saved.getPixel(78, 58))
        assertEquals(Color.RED, saved.getPixel(40, 30))
    }
}
