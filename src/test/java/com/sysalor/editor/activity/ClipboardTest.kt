/*
 * Tests the editor's background tool on an 80 x 60 red picture through ToolFlow, then launches the
 * activity it starts by hand. The test picks a colour from the background list and an outline from
 * the outline list, then exports. It passes the tool's result code back to the editor and checks
 * the output corner, the new base picture, and undo, redo and export.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.fragment.clipboard.ClipboardFragment
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClipboardTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private lateinit var flow: ToolFlow

    /**
     * The editor's background tool (type 10, which the tool list does not show: the home fragment's own dispatch opens it):
     * the picture over a colour background with an outline in that colour, undone and exported.
     */
    @Test
    fun aColourBackgroundAndOutlineAreSetUndoneAndExported() {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        // A copy, so the reference stays as it is even if the bitmap that base returns is drawn on
        // later.
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        flow.openByType(10)
        val started = waitFor("the background screen") { shadowOf(app).nextStartedActivity }
        // use closes the scenario when the block ends, after the result has been handed back.
        ActivityScenario.launch<ClipboardActivity>(started).use { scenario ->
            lateinit var tool: ClipboardActivity
            scenario.onActivity { tool = it }
            val f = flow.on { tool.supportFragmentManager.findFragmentByTag("Clipboard") as ClipboardFragment }
            // Exactly two layers are awaited because layer 0 is read below as the BackgroundLayer.
            val editor = waitFor("the layers") { flow.on { f.editorView?.takeIf { it.layers.size == 2 } } }
            val funs = f.requireView().findViewById<RecyclerView>(R.id.rv_clipboard_fun)
            flow.tapItem(funs, 2)
            flow.tapItem(f.requireView().findViewById(R.id.rv_bg), 1)
            // Looked up on the main thread: the colour list is still being laid out there.
            flow.tapItem(flow.on { f.colorFragment!!.requireView().findViewById(R.id.recycler_view) }, 2)
            // Waits until the background layer's corner shows the fragment's chosen colour and
            // that colour is not the picture's own red.
            waitFor("the colour background") { flow.on { (editor.layers[0] as BackgroundLayer).bitmap.getPixel(1, 1).takeIf { it == f.layerBgColor && it != Color.RED } } }
            flow.tap(f.requireView().findViewById(R.id.iv_done))
            flow.tapItem(funs, 4)
            flow.tapItem(f.requireView().findViewById(R.id.rv_outline), 1)
            flow.tap(f.requireView().findViewById(R.id.iv_done))
            flow.tap(f.requireView().findViewById(R.id.iv_export))
            // isFinishing turns true once export has saved and the tool ends.
            waitFor("saved") { flow.on { tool.isFinishing.takeIf { it } } }
            // Robolectric does not deliver activity results by itself, so the tool's result code
            // is passed to the editor by hand.
            flow.on { shadowOf(flow.editor).receiveResult(started, shadowOf(tool).resultCode, null) }
        }
        // The corner of the output must not be red, so the new background colour shows there.
        val colour = flow.on { com.sysalor.editor.cache.BitmapCache.outputBitmap!!.getPixel(1, 1) }
        assertNotEquals(Color.RED, colour)
        // Polls until the editor's base picture has changed from the copy taken before.
        waitFor("backed") { flow.base().takeIf { !it.sameAs(before) } }
        flow.undoRedoExport(before) {
            // The picture's centre stays red, and the corner keeps the output's colour through
            // undo, redo and export.
            assertEquals(Color.RED, it.getPixel(40, 30))
            assertEquals(colour, it.getPixel(1, 1))
        }
    }
}
