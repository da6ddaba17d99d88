/*
 * Drives the filter screen end to end under Robolectric, comparing pixels of the result with
 * expected colours. Each test builds a small picture, opens FilterActivity over it, and finds a
 * filter in the FilterAdapter's data by its pic path. The first two tests go through a ToolFlow,
 * which opens the tool from an editor; after export and flow.back they read the editor's picture
 * with flow.base(). The third test launches the screen directly from a file uri. Colours are
 * compared with assertColor, which allows each channel to be 3 off, so a rounded value still
 * passes.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.adapter.filter.FilterAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /** Red on the left, a blue gradient on the right. */
    private fun picture() = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
        // Pixel (10, 10), which every test reads, is pure red. In the right half the channels stay
        // inside 0 to 255: at x 59, y 39 the pixel is rgb(196, 208, 200).
        for (y in 0 until 40) for (x in 0 until 60) setPixel(x, y, if (x < 30) Color.RED else Color.rgb(40 + 4 * y, 90 + 2 * x, 200))
    }

    /**
     * On failure the message is the colour in hex. Each channel may differ from the expected r, g
     * or b by at most 3, so (165, 38, 38) passes for (166, 38, 38).
     */
    private fun assertColor(r: Int, g: Int, b: Int, c: Int) =
        assertTrue(Integer.toHexString(c), abs(Color.red(c) - r) <= 3 && abs(Color.green(c) - g) <= 3 && abs(Color.blue(c) - b) <= 3)

    @Test
    fun aLocalFilterAtHalfStrengthGreysThePictureHalfwayAsAnUndoableStepThatIsExported() {
        val flow = ToolFlow(app, picture())
        val before = flow.base()
        val (intent, filter) = flow.open<FilterActivity>(3)
        val list = filter.findViewById<RecyclerView>(R.id.rv_filters)
        // The screen lists the filters of assets/filters; black and white turns red into its grey (76).
        val bw = waitFor("filters") { flow.on { (list.adapter as FilterAdapter).data.indexOfFirst { it.materialDbBean?.pic == "filters/BW/BW1.png" }.takeIf { it >= 0 } } }
        // The row is scrolled to first because findViewHolderForAdapterPosition gives null for a
        // row that has not been laid out.
        flow.on { list.scrollToPosition(bw) }
        flow.tap(waitFor("item") { flow.on { list.findViewHolderForAdapterPosition(bw)?.itemView } })
        val strength = filter.findViewById<GreatSeekBar>(R.id.seek_bar)
        // At half strength, red (255, 0, 0) lies halfway to the grey (76, 76, 76). Red becomes
        // (255 + 76) / 2 = 165.5 and the other channels 76 / 2 = 38, which is the (166, 38, 38)
        // checked below.
        flow.on { strength.setProgress(50f) }

        // The storage write permission is granted before export is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        flow.tap(filter.findViewById(R.id.iv_export))
        flow.back(intent, filter)
        // flow.base() is the editor's picture after the tool's result has come back. The red at
        // (10, 10) now carries the filter.
        assertColor(166, 38, 38, flow.base().getPixel(10, 10))
        // before is the picture as it was before the tool opened. The same check is handed to
        // undoRedoExport for the exported picture.
        flow.undoRedoExport(before) { assertColor(166, 38, 38, it.getPixel(10, 10)) }
        flow.close()
    }

    @Test
    fun aFilterDownloadedFromTheMaterialCentreIsListedAfterTheLocalOnesAndApplied() {
        // As the material centre leaves a download: the table file and its package row.
        val table = File(app.filesDir, "invert.png")
        // Writes a 64 x 64 PNG made of 4 x 4 cells, each 16 x 16. Within a cell, red falls by 17
        // per column and green by 17 per row, while blue falls by 17 from one cell to the next.
        // Every channel therefore spans 255 down to 0 in 16 steps, because 15 x 17 = 255.
        table.outputStream().use { out ->
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
                for (y in 0 until 64) for (x in 0 until 64) setPixel(x, y, Color.rgb(255 - (x % 16) * 17, 255 - (y % 16) * 17, 255 - ((y / 16) * 4 + x / 16) * 17))
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // The package row has the Filter category, and its one material points at the PNG by
        // absolute path. The test later finds the filter in the adapter by that same path.
        val row = MaterialPackageBean().apply {
            themeId = "invert"; themePackageId = "invert"; categoryId = MaterialCategory.Filter.categoryid
            materialBeans = listOf(MaterialDbBean().apply { id = "invert1"; pic = table.path; categoryId = MaterialCategory.Filter.categoryid })
        }
        val rows = MaterialDbRepository.getInstance()
        // The row is saved before the screen opens, so the screen's list can include it.
        rows.savePackages(listOf(row), true)
        // The finally block deletes the row even when an assertion fails, so no downloaded filter
        // is left in the database for later tests.
        try {
            val flow = ToolFlow(app, picture())
            val (intent, filter) = flow.open<FilterActivity>(3)
            val list = filter.findViewById<RecyclerView>(R.id.rv_filters)
            // The lambda reads the adapter's data afresh on each call instead of holding one list.
            val data = { flow.on { (list.adapter as FilterAdapter).data } }
            // The downloaded filter's position, which must not be negative.
            val invert = waitFor("downloaded filter") { data().indexOfFirst { it.materialDbBean?.pic == table.path }.takeIf { it >= 0 } }
            // Among the entries listed before the downloaded one, at least one must be the local
            // black and white filter.
            assertTrue(data().take(invert).any { it.materialDbBean?.pic == "filters/BW/BW1.png" })
            flow.on { list.scrollToPosition(invert) }
            flow.tap(waitFor("item") { flow.on { list.findViewHolderForAdapterPosition(invert)?.itemView } })
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            flow.tap(filter.findViewById(R.id.iv_export))
            flow.back(intent, filter)
            // Through this table, the red at (10, 10) is expected as cyan, (0, 255, 255).
            assertColor(0, 255, 255, flow.base().getPixel(10, 10))
            flow.close()
        } finally {
            rows.database.getMaterialPackageDao().delete(listOf(row))
        }
    }

    @Test
    fun aPictureHandedOnByUriAloneStillGetsItsFilterPreviews() {
        // As another app hands a picture on: by its uri, with no picture cached by the editor.
        val file = File(app.cacheDir, "handed.png")
        // The picture is saved to a PNG file, whose uri is all that the screen receives.
        file.outputStream().use { picture().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // With no cached picture, the screen can only get the picture through the intent's data
        // uri.
        BitmapCache.inputBitmap = null
        val scenario = ActivityScenario.launch<FilterActivity>(Intent(app, FilterActivity::class.java).setData(Uri.fromFile(file)))
        var list: RecyclerView? = null
        // onActivity runs on the main thread. The list is captured there and later read only
        // inside onMain.
        scenario.onActivity { list = it.findViewById(R.id.rv_filters) }
        val adapter = { onMain { list!!.adapter as FilterAdapter } }
        // As in the first test, the wait is handed null until the black and white entry is in the
        // data.
        val bw = waitFor("filters") { onMain { adapter().data.indexOfFirst { it.materialDbBean?.pic == "filters/BW/BW1.png" }.takeIf { it >= 0 } } }
        onMain { list!!.scrollToPosition(bw) }
        // Black and white of the red half: its grey (76).
        val preview = waitFor("preview") { onMain { adapter().data[bw].filterIcon } }
        // (10, 10) of the preview lies in the red half, and it must come out as the grey 76 within
        // the tolerance of 3.
        assertColor(76, 76, 76, preview.getPixel(10, 10))
        scenario.close()
    }
}
