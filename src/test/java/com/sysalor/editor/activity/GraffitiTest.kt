/*
 * Tests the graffiti tool on an 80 x 60 red picture. open clears the material database, wraps a
 * ToolFlow around the picture, opens GraffitiActivity and waits for the fragment's graffitiLayer.
 * paint turns picture coordinates into one horizontal drag on the editor view. flow is set only by
 * open, so every test calls open before painting. The tests check the layer's bitmap and, after
 * export, the editor's picture through undo and redo. They also cover a brush package from the
 * material center and the size rules of the brush and the eraser.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.fragment.graffiti.GraffitiCustomTextFragment
import com.sysalor.editor.fragment.graffiti.GraffitiFragment
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.material.db.MaterialDatabase
import com.sysalor.material.ui.activity.MaterialCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GraffitiTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * lateinit and assigned in open. paint reads it, so calling paint before open throws.
     */
    private lateinit var flow: ToolFlow

    /** One stroke across the picture at [y], from [x0] to [x1] (picture coordinates). */
    private fun GraffitiFragment.paint(y: Float, x0: Float = 10f, x1: Float = 70f) {
        // The stroke needs the editor view, which exists once open has waited for the layer.
        val v = editorView!!
        // Picture x0, x1 and y are mapped to view coordinates on the main thread, using the
        // editor's own scale and offset.
        val p = flow.on { floatArrayOf(v.toViewX(x0), v.toViewY(y), v.toViewX(x1)) }
        flow.drag(v, p[0], p[1], p[2])
    }

    /** The editor on an 80 x 60 red picture with its graffiti tool open. */
    private fun open(): Triple<android.content.Intent, GraffitiActivity, GraffitiFragment> {
        // The tables are cleared so packages saved by earlier tests do not show up in the graffiti
        // list.
        MaterialDatabase.getInstance(app).clearAllTables()
        // The flow is handed to host.closing, and the result is kept in the flow field.
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        val (intent, tool) = flow.open<GraffitiActivity>(9)
        val f = flow.on { tool.supportFragmentManager.findFragmentByTag("Graffiti") as GraffitiFragment }
        // graffitiLayer is read only after this wait, since tests take it with !!.
        waitFor("the editor") { flow.on { f.graffitiLayer } }
        return Triple(intent, tool, f)
    }

    @Test
    fun dotLineAndTextPensDrawThePickedColourIsErasedUndoneAndExported() {
        val (intent, tool, f) = open()
        // copy(..., false) keeps a snapshot of the picture taken before any stroke. undoRedoExport
        // later compares against it.
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        val layer = f.graffitiLayer!!
        flow.tap(f.requireView().findViewById(R.id.iv_brush_dot))
        // The dot pen strokes row 10, and the checks expect white at (10, 10).
        f.paint(10f)

        flow.tap(f.requireView().findViewById(R.id.iv_brush_line))
        // Picks item 2 of the colour list. Its value is read back from the layer's lineColor, so
        // the test needs no fixed colour.
        flow.tapItem(f.colorFragment!!.requireView().findViewById(R.id.recycler_view), 2)
        val colour = flow.on { layer.lineColor }
        // The line pen strokes row 28 from x 10 to x 70.
        f.paint(28f)

        // Item 0 of the graffiti list opens the custom text dialog, which the next line waits for
        // by its tag.
        flow.tapItem(f.requireView().findViewById(R.id.rv_graffiti), 0)
        val dialog = waitFor("the text dialog") { flow.on { f.childFragmentManager.findFragmentByTag("GraffitiCustomTextDialog") as? GraffitiCustomTextFragment } }
        // A single letter is enough for the text pen to leave visible pixels around row 46.
        flow.on { dialog.requireView().findViewById<EditText>(R.id.et_text).setText("W") }
        flow.tap(dialog.requireView().findViewById(R.id.iv_done))
        f.paint(48f)

        flow.tap(f.requireView().findViewById(R.id.iv_brush_eraser))
        // The eraser runs from x 50 to x 79 along row 28. (20, 28) keeps the line colour, while
        // (60, 28) ends up transparent.
        f.paint(28f, 50f, 79f)
        flow.on {
            assertEquals(Color.WHITE, layer.bitmap.getPixel(10, 10))
            assertEquals(colour, layer.bitmap.getPixel(20, 28))
            assertEquals(0, Color.alpha(layer.bitmap.getPixel(60, 28)))
            // The text stroke is only required to leave some pixel in row 46 with nonzero alpha,
            // since the glyph's exact shape is not checked.
            assertTrue((0 until 80).any { Color.alpha(layer.bitmap.getPixel(it, 46)) > 0 })
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        flow.tap(f.requireView().findViewById(R.id.iv_export))
        flow.back(intent, tool)
        // In the exported picture the erased spot shows the red picture again, while the painted
        // pixels cover it.
        flow.undoRedoExport(before) {
            assertEquals(Color.WHITE, it.getPixel(10, 10))
            assertEquals(colour, it.getPixel(20, 28))
            assertEquals(Color.RED, it.getPixel(60, 28))
            // If the picked colour were red, the checks at (20, 28) and (60, 28) could not tell
            // paint from picture.
            assertNotEquals(Color.RED, colour)
        }
    }

    @Test
    fun aBrushPackageDownloadedFromTheMaterialCenterIsAddedSelectedAndPaints() {
        val (_, tool, f) = open()
        flow.tap(f.requireView().findViewById(R.id.cl_material_shop))
        // The shop tap starts the material center for a result. Robolectric only records that
        // start, so the next line launches the center from the recorded intent.
        val center = waitFor("the material center") { flow.on { shadowOf(tool).nextStartedActivityForResult } }
        // There the user opens the package, downloads it and takes it with its detail's button.
        val shop = flow.launch<MaterialCenterActivity>(center.intent)
        // The wait ends once the center's list has at least one item.
        val list = waitFor("the center's list") { flow.on { shop.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
        // The list is set again as its packages come in, which can take the row from under a tap: tap until the detail opens.
        val button = waitFor("the detail") { flow.on { shop.findViewById<TextView>(R.id.text_progress_bar) } ?: null.also { flow.tapItem(list, 0) } }
        // Each tap on the button waits first for the text the wait names, a067 before the download
        // and a066 once the package can be used.
        waitFor("Download") { flow.on { (button.text == app.getString(R.string.a067)).takeIf { it } } }
        flow.tap(button)
        waitFor("Use") { flow.on { (button.text == app.getString(R.string.a066)).takeIf { it } } }
        flow.tap(button)
        flow.back(center.intent, shop, tool)
        val leaf = Color.parseColor("#43A047")
        // The downloaded graffiti_green package must be listed with its first material selected.
        waitFor("the package selected") { flow.on { f.graffitiAdapter!!.data.firstOrNull { it.materialPackageBean?.themeId == "graffiti_green" }?.materialPackageBean?.materialBeans?.get(0)?.isSelect?.takeIf { it } } }
        // A pattern whose (0, 0) pixel is the leaf green shows that the package's brush has been
        // loaded into the layer.
        waitFor("its patterns") { flow.on { f.graffitiLayer!!.patterns.takeIf { p -> p.any { it.getPixel(0, 0) == leaf } } } }
        f.paint(30f)
        // Some pixel of row 30 in the layer must be painted (alpha above 0) and greener than red.
        flow.on { assertTrue((0 until 80).any { f.graffitiLayer!!.bitmap.getPixel(it, 30).let { c -> Color.alpha(c) > 0 && Color.green(c) > Color.red(c) } }) }
    }

    @Test
    fun theBrushIsNeverThinnerThanTenWhileTheEraserTakesTheSliderAsItIs() {
        val (_, _, f) = open()
        val layer = f.graffitiLayer!!
        val bar = f.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
        flow.tap(f.requireView().findViewById(R.id.iv_brush_line))
        // With the line brush, progress 4 is raised to a brushSize of 10.
        flow.on { bar.progress = 4f }
        assertEquals(10f, flow.on { layer.brushSize })
        // Progress 40 is set while the line brush is still active, so brushSize becomes 40 before
        // the eraser is chosen.
        flow.on { bar.progress = 40f }
        flow.tap(f.requireView().findViewById(R.id.iv_brush_eraser))
        flow.on { bar.progress = 4f }
        // The eraser takes progress 4 as it is.
        assertEquals(4f, flow.on { layer.eraserSize })
        flow.tap(f.requireView().findViewById(R.id.iv_brush_light))
        // Choosing the light brush brings back the brushSize of 40 set before the eraser. The
        // eraser's 4 did not change it.
        assertEquals(40f, flow.on { layer.brushSize })
        assertEquals(Layer.MODE_GRAFFITI_BRUSH_LIGHT, flow.on { layer.mode })
    }
}
