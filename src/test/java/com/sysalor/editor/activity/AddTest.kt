/*
 * Runs the editor's add image tool from start to finish on an 80 by 60 red picture held by
 * ToolFlow. Each screen the flow starts is answered by hand. The gallery's result is a 40 by 30
 * blue PNG written to the cache. The filter screen's result is a green bitmap put in
 * BitmapCache.outputBitmap. The add screen's own result code is passed back to the editor. The
 * test checks the layer's pixels at each stage and the final base picture, then hands
 * undoRedoExport the copy taken before any change.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.add.AddFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AddLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AddTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * The flow is kept in a field after being passed to host.closing.
     */
    private lateinit var flow: ToolFlow

    /**
     * The editor's add image tool (type 8, which the tool list does not show: the home fragment's own dispatch opens it):
     * a picture from the gallery (decoded by MediaStore.getBitmap as on a device) becomes a layer over the red one,
     * goes to the filter screen and back with a green picture, and is exported.
     */
    @Test
    fun aSecondPictureIsAddedAsALayerHandedToTheFilterAndBackUndoneAndExported() {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        // This copy is taken before the tool opens, as the picture undoRedoExport compares
        // against.
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        flow.openByType(8)
        val gallery = waitFor("the gallery") { shadowOf(app).nextStartedActivity }
        val blue = File(app.cacheDir, "blue.png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The gallery's result carries a file URI to the blue PNG.
        flow.on { shadowOf(flow.editor).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(blue))) }
        val started = waitFor("the add screen") { shadowOf(app).nextStartedActivity }
        assertEquals(AddActivity::class.java.name, started.component?.className)

        // The add screen is launched from the very intent the editor started, and use closes it
        // when the block ends.
        ActivityScenario.launch<AddActivity>(started).use { scenario ->
            lateinit var tool: AddActivity
            scenario.onActivity { tool = it }
            val f = flow.on { tool.supportFragmentManager.fragments.first { it is AddFragment } as AddFragment }
            // The poll ends once the editor view inside fl_editor holds two layers: the base
            // picture and the added one.
            val editor = waitFor("the layers") { flow.on { f.view?.findViewById<android.widget.FrameLayout>(R.id.fl_editor)?.getChildAt(0) as? EditorView }?.takeIf { it.layers.size == 2 } }
            val layer = flow.on { editor.layers[1] as AddLayer }
            // (5, 5) lies inside the 40 by 30 added picture, so it shows the added picture's
            // colour.
            assertEquals(Color.BLUE, flow.on { layer.bitmap.getPixel(5, 5) })

            // Item 2 of the add list is expected to start the filter screen.
            flow.tapItem(f.requireView().findViewById(R.id.rv_add_fun), 2)
            val filter = waitFor("the filter screen") { shadowOf(app).nextStartedActivity }
            assertEquals(FilterActivity::class.java.name, filter.component?.className)
            // The filter screen's input must be the added layer's bitmap.
            assertTrue(BitmapCache.inputBitmap!!.sameAs(flow.on { layer.bitmap }))
            // The filter screen hands back its picture: a green one here.
            BitmapCache.outputBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            // The result carries the add_step extra. After it, the layer is expected to take the
            // green bitmap set just above.
            flow.on { shadowOf(tool).receiveResult(filter, Activity.RESULT_OK, Intent().putExtra("add_step", true)) }
            waitFor("filtered") { flow.on { layer.bitmap.getPixel(5, 5).takeIf { it == Color.GREEN } } }

            flow.tap(f.requireView().findViewById(R.id.iv_export))
            waitFor("saved") { flow.on { tool.isFinishing.takeIf { it } } }
            // The add screen's result code is returned to the editor for the intent that started
            // the add screen.
            flow.on { shadowOf(flow.editor).receiveResult(started, shadowOf(tool).resultCode, null) }
        }
        // (40, 30) is the centre of the 80 by 60 base and must turn green. The corner (1, 1)
        // checked below stays red, so the added layer covers only part of the picture.
        waitFor("added") { flow.base().takeIf { it.getPixel(40, 30) == Color.GREEN } }
        flow.undoRedoExport(before) {
            assertEquals(Color.GREEN, it.getPixel(40, 30))
            assertEquals(Color.RED, it.getPixel(1, 1))
        }
    }
}
