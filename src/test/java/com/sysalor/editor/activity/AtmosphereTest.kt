/*
 * Runs the atmosphere tool end to end on a 60 x 40 picture through ToolFlow. The test picks an
 * overlay from the material list and checks the saved editor picture pixel by pixel. It then
 * changes the blend with the seek bar and adds the portrait cut before exporting. Finally it
 * compares the editor's base picture with the earlier saves and checks it through undo, redo and
 * export.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.adapter.atmosphere.AtmosphereMaterialAdapter
import com.sysalor.editor.fragment.atmosphere.AtmosphereFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AtmosphereTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private val ground = Color.rgb(20, 30, 60)

    /** A red square on a dark blue ground. */
    private fun picture() = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
        // The square spans 10..30 on both axes inclusive, so (20, 20) lies on the subject while
        // (15, 5) and (59, 39) lie on the ground.
        for (y in 0 until 40) for (x in 0 until 60) setPixel(x, y, if (x in 10..30 && y in 10..30) Color.RED else ground)
    }

    @Test
    fun aLightIsScreenedOverThePictureAndBlendedInAsAnUndoableStepThatIsExported() {
        val flow = ToolFlow(app, picture())
        // Taken before the tool opens and handed to undoRedoExport at the end as the picture
        // without the step.
        val before = flow.base()
        val (intent, activity) = flow.open<AtmosphereActivity>(7)
        val fragment = activity.supportFragmentManager.findFragmentByTag("Atmosphere") as AtmosphereFragment
        fun view(id: Int): View = activity.findViewById(id)
        // Runs on the main thread; the !! fail the test if there is no editor view or no saved
        // bitmap.
        fun save() = flow.on { fragment.editorView!!.save()!! }
        val list = view(R.id.recycler_view) as RecyclerView
        // The overlays of assets/atmosphere: a warm light in the top left corner.
        val light = waitFor("overlays") { flow.on { (list.adapter as AtmosphereMaterialAdapter).data.indexOfFirst { it.materialPackageBean?.themeId == "light1.png" }.takeIf { it >= 0 } } }
        // The holder is null until the row has been laid out.
        val item = waitFor("item") { flow.on { list.findViewHolderForAdapterPosition(light)?.itemView } }
        flow.tap(item)
        // Nothing is saved until the fragment reports an atmosphere layer.
        val full = waitFor("overlay") { flow.on { fragment.getAtmosphereLayer() }?.let { save() } }
        // The ground's green is 30, so a value over 150 near the top left shows the light reached
        // it, while the far corner keeps the ground exactly.
        assertTrue(Color.green(full.getPixel(15, 5)) > 150)
        assertEquals(ground, full.getPixel(59, 39))
        // Pure red has no green, so any green at the square's centre comes from the light; this
        // value is the baseline for the opacity check.
        val subject = Color.green(full.getPixel(20, 20))
        assertTrue(subject > 30)

        // A second tap opens its settings: less opacity blends it in less.
        flow.tap(item)
        assertEquals(View.VISIBLE, view(R.id.cl_adjust).visibility)
        val bar = view(R.id.seek_bar)
        // Read on the main thread; the drag starts at the middle of the bar and its last argument
        // is w / 4.
        val w = flow.on { bar.width.toFloat() }
        flow.drag(bar, w / 2, bar.height / 2f, w / 4)
        // Kept for the final checks: the exported blend is compared with it at the subject and at
        // the corner.
        val lessLight = waitFor("blended") { save().takeIf { Color.green(it.getPixel(20, 20)) < subject } }

        // The screen takes taps again once the editor settles, a second after the last change.
        waitFor("editor settled") { flow.on { fragment.editorView!!.touching.takeIf { !it } } }
        // The smart atmosphere: the portrait cut (the local person model) keeps the subject in front of the light.
        flow.tap(view(R.id.cl_portrait))
        waitFor("subject cut") { flow.on { fragment.cutBitmap } }
        // This time the last argument is w, the bar's full width.
        flow.drag(bar, w / 2, bar.height / 2f, w)
        waitFor("editor settled") { flow.on { fragment.editorView!!.touching.takeIf { !it } } }
        flow.tap(view(R.id.iv_second_child_back))
        flow.tap(view(R.id.iv_export))
        flow.back(intent, activity)
        val blended = flow.base()
        // Even after the second drag, the subject gets less light than in lessLight once the cut
        // is on, while the corner at (15, 5) matches lessLight exactly.
        assertTrue(Color.green(blended.getPixel(20, 20)) < Color.green(lessLight.getPixel(20, 20)))
        assertEquals(lessLight.getPixel(15, 5), blended.getPixel(15, 5))
        flow.undoRedoExport(before) { assertEquals(blended.getPixel(20, 20), it.getPixel(20, 20)) }
        flow.close()
    }
}
