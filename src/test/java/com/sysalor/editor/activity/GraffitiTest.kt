package com.sysalor.editor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.fragment.graffiti.GraffitiCustomTextFragment
import com.sysalor.editor.fragment.graffiti.GraffitiFragment
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.util.ResultData
import com.sysalor.material.util.download.MaterialDownloadManager
import material.repository.MaterialPackageRepository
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
    private lateinit var flow: ToolFlow

    /** One stroke across the picture at [y], from [x0] to [x1] (picture coordinates). */
    private fun GraffitiFragment.paint(y: Float, x0: Float = 10f, x1: Float = 70f) {
        val v = editorView!!
        val p = flow.on { floatArrayOf(v.toViewX(x0), v.toViewY(y), v.toViewX(x1)) }
        flow.drag(v, p[0], p[1], p[2])
    }

    /** The editor on an 80 x 60 red picture with its graffiti tool open. */
    private fun open(): Triple<android.content.Intent, GraffitiActivity, GraffitiFragment> {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        val (intent, tool) = flow.open<GraffitiActivity>(9)
        val f = flow.on { tool.supportFragmentManager.findFragmentByTag("Graffiti") as GraffitiFragment }
        waitFor("the editor") { flow.on { f.graffitiLayer } }
        return Triple(intent, tool, f)
    }

    @Test
    fun dotLineAndTextPensDrawThePickedColourIsErasedUndoneAndExported() {
        val (intent, tool, f) = open()
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        val layer = f.graffitiLayer!!
        flow.tap(f.requireView().findViewById(R.id.iv_brush_dot))
        f.paint(10f)

        flow.tap(f.requireView().findViewById(R.id.iv_brush_line))
        flow.tapItem(f.colorFragment!!.requireView().findViewById(R.id.recycler_view), 2)
        val colour = flow.on { layer.lineColor }
        f.paint(28f)

        flow.tapItem(f.requireView().findViewById(R.id.rv_graffiti), 0)
        val dialog = waitFor("the text dialog") { flow.on { f.childFragmentManager.findFragmentByTag("GraffitiCustomTextDialog") as? GraffitiCustomTextFragment } }
        flow.on { dialog.requireView().findViewById<EditText>(R.id.et_text).setText("W") }
        flow.tap(dialog.requireView().findViewById(R.id.iv_done))
        f.paint(48f)

        flow.tap(f.requireView().findViewById(R.id.iv_brush_eraser))
        f.paint(28f, 50f, 79f)
        flow.on {
            assertEquals(Color.WHITE, layer.bitmap.getPixel(10, 10))
            assertEquals(colour, layer.bitmap.getPixel(20, 28))
            assertEquals(0, Color.alpha(layer.bitmap.getPixel(60, 28)))
            assertTrue((0 until 80).any { Color.alpha(layer.bitmap.getPixel(it, 46)) > 0 })
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        flow.tap(f.requireView().findViewById(R.id.iv_export))
        flow.back(intent, tool)
        flow.undoRedoExport(before) {
            assertEquals(Color.WHITE, it.getPixel(10, 10))
            assertEquals(colour, it.getPixel(20, 28))
            assertEquals(Color.RED, it.getPixel(60, 28))
            assertNotEquals(Color.RED, colour)
        }
    }

    @Test
    fun aBrushPackageDownloadedFromTheMaterialCenterIsAddedSelectedAndPaints() {
        val (_, tool, f) = open()
        flow.tap(f.requireView().findViewById(R.id.cl_material_shop))
        val center = waitFor("the material center") { flow.on { shadowOf(tool).nextStartedActivityForResult } }
        // There the user downloads the package and takes it, as its detail's button does.
        val green = MaterialPackageRepository.getInstance().loadThemePackages("Graffiti_shop_material", 1, 6).blockingFirst()[0]
        MaterialDownloadManager.Builder().setMaterialPackageBean(green).startDownload().blockingLast()
        ResultData.addResultData(2, green)
        val taken = Intent().putExtra(MaterialRequestData.MATERIAL_RESULT_DATA, ResultData.getMaterialRequestData())
        ResultData.clearResultData()
        flow.on { shadowOf(tool).receiveResult(center.intent, Activity.RESULT_OK, taken) }
        val leaf = Color.parseColor("#43A047")
        waitFor("the package selected") { flow.on { f.graffitiAdapter!!.data.firstOrNull { it.materialPackageBean?.themeId == "graffiti_green" }?.materialPackageBean?.materialBeans?.get(0)?.isSelect?.takeIf { it } } }
        waitFor("its patterns") { flow.on { f.graffitiLayer!!.patterns.takeIf { p -> p.any { it.getPixel(0, 0) == leaf } } } }
        f.paint(30f)
        flow.on { assertTrue((0 until 80).any { f.graffitiLayer!!.bitmap.getPixel(it, 30).let { c -> Color.alpha(c) > 0 && Color.green(c) > Color.red(c) } }) }
    }

    @Test
    fun theBrushIsNeverThinnerThanTenWhileTheEraserTakesTheSliderAsItIs() {
        val (_, _, f) = open()
        val layer = f.graffitiLayer!!
        val bar = f.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
        flow.tap(f.requireView().findViewById(R.id.iv_brush_line))
        flow.on { bar.progress = 4f }
        assertEquals(10f, flow.on { layer.brushSize })
        flow.on { bar.progress = 40f }
        flow.tap(f.requireView().findViewById(R.id.iv_brush_eraser))
        flow.on { bar.progress = 4f }
        assertEquals(4f, flow.on { layer.eraserSize })
        flow.tap(f.requireView().findViewById(R.id.iv_brush_light))
        assertEquals(40f, flow.on { layer.brushSize })
        assertEquals(Layer.MODE_GRAFFITI_BRUSH_LIGHT, flow.on { layer.mode })
    }
}
