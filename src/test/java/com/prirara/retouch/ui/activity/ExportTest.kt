package com.prirara.retouch.ui.activity

import android.app.Activity
import com.prirara.retouch.waitFor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.sysalor.common.util.QualityUtil
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.activity.EditorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() = Host.start(app)

    @After
    fun stop() = StandInServer.stop()

    @Test
    fun theEditorsPictureIsSavedToThePicturesShownAndTheUserGoesHome() {
        val file = File(app.cacheDir, "pick.png")
        file.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            EditorServiceWrap.startEditor(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file))
        }
        lateinit var editor: EditorActivity
        ActivityScenario.launch<EditorActivity>(shadowOf(app).nextStartedActivity).onActivity { editor = it }
        waitFor("editor") { editor.editorView?.undoStackLiveData?.value?.takeIf { it.size == 1 } }
        InstrumentationRegistry.getInstrumentation().runOnMainSync { editor.findViewById<View>(com.sysalor.editor.R.id.iv_export).performClick() }
        val export = waitFor("export") { shadowOf(app).nextStartedActivity }
        assertEquals(ExportActivity::class.java.name, export.component?.className)

        lateinit var page: ExportActivity
        ActivityScenario.launch<ExportActivity>(export).onActivity { page = it }
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            assertTrue(page.findViewById<View>(R.id.tv_jpg).isSelected)
            page.findViewById<View>(R.id.tv_png).performClick()
            page.findViewById<View>(R.id.tv_edit).performClick()
        }
        val home = waitFor("home") { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertTrue(home.getBooleanExtra("extra_export_show_ad", false))
        assertTrue(page.isFinishing)

        val saved = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'retouchleap_%'", null, null)!!.use { it.moveToFirst(); File(it.getString(0)) }
        assertTrue(saved.name, saved.name.startsWith("retouchleap_") && saved.name.endsWith(".PNG"))
        val picture = BitmapFactory.decodeFile(saved.path)
        assertEquals(80, picture.width)
        assertEquals(Color.RED, picture.getPixel(40, 30))
    }

    @Test
    fun onlyTheLargerSizesOfSmallPicturesAreEnhancedAndTheRestIsSavedAsItIs() {
        assertEquals(listOf("0", "2bf", "3bf"), listOf(1, 2, 4).map { QualityUtil.qualitySize(0, it) })
        assertEquals(listOf("0", "0", "2bf"), listOf(1, 2, 4).map { QualityUtil.qualitySize(1, it) })
        assertEquals("0", QualityUtil.qualitySize(2, 4))
    }
}
