/*
 * Opens the editor's double exposure tool through ToolFlow on an 80 x 60 red picture, feeds it a
 * blue picture as the gallery's result, and checks the fused pixel at (40, 30) for each blend mode
 * the list offers. The blend is then applied to the editor's base layer, undone, redone and
 * exported. The export goes through the VIP page's result before the export screen starts. before
 * is taken ahead of any change so that undo can be checked with sameAs.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.bitmap.BitmapHolder
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.ui.activity.ExportActivity
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.bean.DoubleExpBlendModeBean
import com.sysalor.editor.fragment.doubleexposure.DoubleExposureFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DoubleExposureTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private lateinit var flow: ToolFlow

    /**
     * The editor's double exposure tool (type 3, which the tool list does not show: the home fragment's own dispatch opens it)
     * on a red picture, with a blue second picture picked from the gallery.
     */
    @Test
    fun aSecondPictureIsBlendedInTheMarkedModeAndEachModeTheListOffersAndTheScreenBlendIsUndoneAndExported() {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        // A separate copy, compared with sameAs after undo to show that the base is back pixel for
        // pixel.
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        flow.openByType(3)
        val f = waitFor("double exposure") { flow.on { flow.editor.supportFragmentManager.findFragmentByTag("DoubleExposureFragment") as? DoubleExposureFragment }?.takeIf { it.fusionView != null } }

        // The first material opens the gallery, whose intent is then the next started activity.
        flow.tapItem(f.requireView().findViewById(R.id.materials_recycler_view), 0)
        val gallery = waitFor("the gallery") { shadowOf(app).nextStartedActivity }
        val blue = File(app.cacheDir, "blue.png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        flow.on { shadowOf(flow.editor).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(blue))) }
        val modes = f.requireView().findViewById<RecyclerView>(R.id.rv_blend)
        // Ready once the list holds seven modes and the default blend already shows magenta.
        waitFor("the blue picture's blend modes") { flow.on { f.fusionView!!.save()!!.getPixel(40, 30).takeIf { it == Color.MAGENTA && modes.adapter?.itemCount == 7 } } }
        assertEquals(PorterDuff.Mode.SCREEN, flow.on { (modes.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.single { (it as DoubleExpBlendModeBean).isSelect } as DoubleExpBlendModeBean }.blendMode)

        // Expected colour of red under blue for each mode. Screen gives 1 - (1 - 1)(1 - 0) = 1 on
        // the red and blue channels and 0 on green, which is magenta. Multiply and darken give
        // black. Lighten keeps the larger channel and add clamps the sum, both magenta. The null
        // mode shows the blue picture alone.
        val expected = mapOf(null to Color.BLUE, PorterDuff.Mode.SCREEN to Color.MAGENTA, PorterDuff.Mode.MULTIPLY to Color.BLACK, PorterDuff.Mode.DARKEN to Color.BLACK,
            PorterDuff.Mode.LIGHTEN to Color.MAGENTA, PorterDuff.Mode.ADD to Color.MAGENTA)
        // Modes with no entry in expected only have their selection checked.
        for (i in 0..6) {
            flow.tapItem(modes, i)
            val mode = flow.on { ((modes.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[i] as DoubleExpBlendModeBean).blendMode }
            assertEquals(mode, flow.on { f.fusionView!!.currentBlendMode })
            expected[mode]?.let { assertEquals("$mode", it, flow.on { f.fusionView!!.save()!!.getPixel(40, 30) }) }
        }
        // Position 1 is picked again before applying, and the base must then turn magenta.
        flow.tapItem(modes, 1)
        flow.tap(f.requireView().findViewById(R.id.iv_export))
        waitFor("blended") { flow.base().takeIf { it.getPixel(40, 30) == Color.MAGENTA } }
        // Two steps: the opened picture and the applied blend.
        assertEquals(2, flow.on { flow.editor.editorView!!.undoStackLiveData.value!!.size })
        stepsSaved(flow.editor)
        flow.tap(flow.editor.findViewById(R.id.iv_undo))
        waitFor("undone") { flow.base().takeIf { it.sameAs(before) } }
        flow.tap(flow.editor.findViewById(R.id.iv_redo))
        waitFor("redone") { flow.base().takeIf { it.getPixel(40, 30) == Color.MAGENTA } }
        flow.tap(flow.editor.findViewById(R.id.iv_export))
        val vip = waitFor("VIP page") { shadowOf(app).nextStartedActivity }   // the watermark's VIP page; its Back exports
        flow.on { shadowOf(flow.editor).receiveResult(vip, android.app.Activity.RESULT_OK, null) }
        assertEquals(ExportActivity::class.java.name, waitFor("export") { shadowOf(app).nextStartedActivity }.component?.className)
        // The exported picture is magenta at (10, 10) too, so the blend reaches beyond the centre.
        assertEquals(Color.MAGENTA, BitmapHolder.placeholderBitmap!!.getPixel(10, 10))
    }
}
