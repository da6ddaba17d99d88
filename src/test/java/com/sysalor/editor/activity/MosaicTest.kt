/*
 * Tests the mosaic tool on an 80 x 60 red picture. open wraps a ToolFlow around the picture and
 * opens the tool with flow.open(10). editor finds the EditorView inside fl_editor, and layer waits
 * for the GraffitiLayer at index 1 to have patterns. paint drags across picture x 10 to 70 on one
 * row. The single test paints two rows, erases one, exports, and checks the result through undo
 * and redo.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.GraffitiLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MosaicTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * lateinit and set only in open, so editor, layer and paint need open first.
     */
    private lateinit var flow: ToolFlow

    private fun open(): Pair<android.content.Intent, MosaicActivity> {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        return flow.open(10)
    }

    /**
     * The EditorView is the first child of fl_editor.
     */
    private fun MosaicActivity.editor() = flow.on { findViewById<FrameLayout>(R.id.fl_editor).getChildAt(0) as EditorView }
    /**
     * The wait ends only when the GraffitiLayer at index 1 has loaded patterns, so later strokes
     * use the first brush.
     */
    private fun MosaicActivity.layer() = waitFor("the first brush") { flow.on { (editor().layers[1] as GraffitiLayer).takeIf { it.patterns.isNotEmpty() } } }
    private fun MosaicActivity.paint(y: Float) {
        val v = editor()
        // Picture x 10 and 70 and the row y are mapped to view coordinates on the main thread.
        val (x0, x1, vy) = flow.on { Triple(v.toViewX(10f), v.toViewX(70f), v.toViewY(y)) }
        flow.drag(v, x0, vy, x1)
    }

    @Test
    fun aMosaicStrokeIsPaintedPartlyErasedUndoneAndExported() {
        val (intent, tool) = open()
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        val layer = tool.layer()
        // Progress 20 is set before either stroke is painted.
        flow.on { tool.findViewById<GreatSeekBar>(R.id.seek_bar).progress = 20f }
        tool.paint(20f)
        tool.paint(40f)
        flow.tap(tool.findViewById(R.id.iv_brush_eraser))
        // The eraser goes over row 40 a second time, while row 20 is left as painted.
        tool.paint(40f)
        // The layer keeps paint at (40, 20) and is fully transparent at (40, 40).
        flow.on { assertNotEquals(0, Color.alpha(layer.bitmap.getPixel(40, 20))); assertEquals(0, Color.alpha(layer.bitmap.getPixel(40, 40))) }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        flow.tap(tool.findViewById(R.id.iv_export))
        flow.back(intent, tool)
        // In the export, the mosaic changes the red on row 20, and row 40 shows the picture's red
        // again.
        flow.undoRedoExport(before) {
            assertNotEquals(Color.RED, it.getPixel(40, 20))
            assertEquals(Color.RED, it.getPixel(40, 40))
        }
    }
}
