/*
 * Follows a text template from choice to canvas. The asset-copy worker unpacks the bundled
 * templates, and the editor's home fragment starts TemplateTextActivity, which runs in its own
 * ActivityScenario. On that screen a template is picked from the material list, its text is edited
 * through the panel's edit dialog, and the export dialog is confirmed. The finished activity's
 * result is passed back to the editor, which must then hold one StickerLayer. The exported picture
 * must show yellow inside that layer's bounds.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Environment
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.TextFunBean
import com.sysalor.editor.fragment.EditorHomeFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.work.TemplateTextAssetsCopyWork
import com.sysalor.material.util.download.MaterialDownloadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TemplateTextTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Test
    fun aTemplateIsChosenItsTextEditedAndAppliedToThePictureAsALayer() = EditorOn(app, Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }).use { e ->
        // As the splash does: the bundled templates are copied to the downloads folder.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(TemplateTextAssetsCopyWork::class.java).build())
        // The copy counts as done once this data.json exists under the templateText download
        // folder.
        waitFor("templates") { File(MaterialDownloadManager.getDestFolderFile(Environment.DIRECTORY_DOWNLOADS, "templateText"), "1624522197433/data.json").takeIf { it.exists() } }
        val home = e.on { it.supportFragmentManager.findFragmentById(R.id.frag_editor) as EditorHomeFragment }
        // Started from the home fragment, so the result is addressed to it under
        // REQUEST_TEMPLATE_TEXT_IMAGE.
        e.on { TemplateTextActivity.startActivityForResult(home, EditorHomeFragment.REQUEST_TEMPLATE_TEXT_IMAGE) }
        // Kept so the same intent can be answered at the end of the scenario.
        val started = waitFor("template screen") { shadowOf(app).nextStartedActivity }
        // use closes the template scenario when the block ends, even on failure.
        ActivityScenario.launch<TemplateTextActivity>(started).use { s ->
            lateinit var t: TemplateTextActivity
            s.onActivity { t = it }
            // Waits for the material fragment's list to have at least one item.
            val list = waitFor("templates") { e.on { t.findViewById<View>(R.id.fragment_material).findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
            // The screen adds a template's layers off the main thread: a copy of the list is read.
            fun text() = e.on { t.editorView?.layers?.toTypedArray()?.filterIsInstance<TextLayer>()?.singleOrNull() }
            // The screen opens on the first template; the user's choice then takes its place.
            val first = waitFor("first template") { text() }
            // Taps a row whose item is a MaterialDataItemBean; other row types do not match.
            e.tapItem<Any>(list) { it is MaterialDataItemBean }
            // An identity check: waits until the TextLayer is a different object from the opening
            // template's layer.
            val layer = waitFor("template text") { text()?.takeIf { it !== first } }
            val panel = waitFor("text panel") { e.on { t.supportFragmentManager.findFragmentById(R.id.fl_container) as? TemplateTextFragment }?.takeIf { it.view != null } }
            // funType 1 opens the edit dialog, which is then found by its
            // "TextTemplateEditFragment" tag.
            e.tapItem<TextFunBean>(panel.requireView().findViewById(R.id.recycler_view)) { it.funType == 1 }
            val edit = waitFor("edit dialog") { e.on { (panel.childFragmentManager.findFragmentByTag("TextTemplateEditFragment") as? DialogFragment)?.takeIf { it.view != null } } }
            e.on { edit.requireView().findViewById<EditText>(R.id.et_text).setText("Sale") }
            e.tap(edit.requireView().findViewById(R.id.iv_done))
            assertEquals("Sale", e.on { layer.text })
            e.tap(t.findViewById(R.id.iv_export))
            val confirm = waitFor("confirm") { e.on { (t.supportFragmentManager.findFragmentByTag("exportDialog") as? DialogFragment)?.takeIf { it.view != null } } }
            e.tap(confirm.requireView().findViewById(com.sysalor.material.R.id.tv_positive))
            // isFinishing turning true marks the point where the result has been set.
            waitFor("applied") { e.on { t.isFinishing.takeIf { it } } }
            // The finished screen's recorded result code and intent are delivered to the editor
            // activity as the answer to started.
            e.on { shadowOf(it).receiveResult(started, shadowOf(t).resultCode, shadowOf(t).resultIntent) }
        }
        // The applied template comes back as exactly one StickerLayer.
        val sticker = waitFor("sticker") { e.on { it.editorView!!.layers.filterIsInstance<StickerLayer>().singleOrNull() } }
        // round turns the layer's float rect into integer pixel bounds for the loop below.
        val box = e.on { Rect().also { sticker.locationRect.round(it) } }
        val saved = e.export()
        // Where the template was placed, the red picture shows its yellow text.
        val yellow = (box.top until box.bottom).sumOf { y -> (box.left until box.right).count { x -> saved.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) > 200 } } }
        // More than a tenth of the box must have red and green both above 200. The red picture
        // alone has green 0, so only the template's text can pass.
        assertTrue(yellow > box.width() * box.height() / 10)
    }
}
