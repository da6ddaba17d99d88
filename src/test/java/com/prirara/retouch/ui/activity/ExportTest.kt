/*
 * Follows a picture from the editor to the saved file. exportFromTheEditor writes a red 80 by 60
 * PNG, starts the editor on it and taps export. It passes through the VIP page when asked, picks
 * PNG on the export page and goes home. Then it finds the newest retouchleap_ file in the media
 * store and decodes it. The tests read one pixel near the bottom-right corner to tell whether the
 * watermark was drawn, and the last test pins QualityUtil.qualitySize's table.
 */
package com.prirara.retouch.ui.activity

import android.app.Activity
import com.prirara.retouch.HostRule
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
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.pay.google.GooglePayManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import com.sysalor.common.util.QualityUtil
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.activity.EditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /** Opens the editor on a red 80x60 picture as home's editor card does, exports it, saves it as PNG and returns the saved picture. */
    private fun exportFromTheEditor(viaVipPage: Boolean): Bitmap {
        val file = File(app.cacheDir, "pick.png")
        file.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        InstrumentationRegistry.getInstrumentation().runOnMainSync {
            // startEditor needs an activity to start from. A throwaway one is set up, and the
            // intent it starts is picked up from the shadow application below.
            EditorServiceWrap.startEditor(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file))
        }
        lateinit var editor: EditorActivity
        ActivityScenario.launch<EditorActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            scenario.onActivity { editor = it }
            // The editor is ready once its undo stack holds exactly one entry, the loaded picture.
            waitFor("editor") { editor.editorView?.undoStackLiveData?.value?.takeIf { it.size == 1 } }
            InstrumentationRegistry.getInstrumentation().runOnMainSync { editor.findViewById<View>(com.sysalor.editor.R.id.iv_export).performClick() }
            var export = waitFor("export") { shadowOf(app).nextStartedActivity }
            if (viaVipPage) {
                // A watermark sends a non-VIP export through the VIP page; its Back reports RESULT_OK.
                assertEquals(VipMainSubscriptionActivity::class.java.name, export.component?.className)
                // Handing RESULT_OK back to the editor makes it go on to the export page.
                scenario.onActivity { shadowOf(it).receiveResult(export, Activity.RESULT_OK, null) }
                export = waitFor("export") { shadowOf(app).nextStartedActivity }
            }
            assertEquals(ExportActivity::class.java.name, export.component?.className)
            ActivityScenario.launch<ExportActivity>(export).use { page ->
                page.onActivity {
                    // JPG is the preselected format. The PNG tap changes it before tv_edit, after
                    // which home is started.
                    assertTrue(it.findViewById<View>(R.id.tv_jpg).isSelected)
                    it.findViewById<View>(R.id.tv_png).performClick()
                    it.findViewById<View>(R.id.tv_edit).performClick()
                }
                val home = waitFor("home") { shadowOf(app).nextStartedActivity }
                assertEquals(HomeActivity::class.java.name, home.component?.className)
                assertTrue(home.getBooleanExtra("extra_export_show_ad", false))
            }
        }
        val saved = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
            MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'retouchleap_%'", null, "_id DESC")!!.use { it.moveToFirst(); File(it.getString(0)) }
        assertTrue(saved.name, saved.name.startsWith("retouchleap_") && saved.name.endsWith(".PNG"))
        // Width 80 and a red centre pixel show the picture was saved at its own size and colour.
        return BitmapFactory.decodeFile(saved.path).also { assertEquals(80, it.width); assertEquals(Color.RED, it.getPixel(40, 30)) }
    }

    /**
     * The shorter side is 60, so the watermark is 15 pixels wide and covers columns 65 to 79,
     * which include x = 71.
     */
    @Test
    fun theEditorsPictureIsSavedToThePicturesWithTheWatermarkAndTheUserGoesHome() {
        // The watermark sits in the bottom right corner, a quarter of the shorter side wide.
        assertNotEquals(Color.RED, exportFromTheEditor(viaVipPage = true).getPixel(71, 51))
    }

    @Test
    fun aVipUsersPictureIsSavedWithoutTheWatermarkOrTheVipPage() {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase("""{"productIds":["vip_month"]}""", "")))
        try {
            // takeIf turns false into null, so waitFor keeps polling until billing reports the
            // purchase as VIP.
            waitFor("vip") { runBlocking { GooglePayManager.getInstance().queryIsVip() }.takeIf { it } }
            assertEquals(Color.RED, exportFromTheEditor(viaVipPage = false).getPixel(71, 51))
        } finally {
            // Runs even when the export fails, so later tests see no purchase and no VIP.
            BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
            app.activateVip(false)
        }
    }

    @Test
    fun onlyTheLargerSizesOfSmallPicturesAreEnhancedAndTheRestIsSavedAsItIs() {
        // For a first argument of 0, sizes 1, 2 and 4 give "0", "2bf" and "3bf". For 1, only size
        // 4 gives a value other than "0". For 2, size 4 gives "0".
        assertEquals(listOf("0", "2bf", "3bf"), listOf(1, 2, 4).map { QualityUtil.qualitySize(0, it) })
        assertEquals(listOf("0", "0", "2bf"), listOf(1, 2, 4).map { QualityUtil.qualitySize(1, it) })
        assertEquals("0", QualityUtil.qualitySize(2, 4))
    }
}
