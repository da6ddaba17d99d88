/*
 * Drives the gallery picker over the sample media and reads back the picture it returns. Each test
 * opens the picker for a result through GalleryContract's intent. Helpers poll the running
 * activity until its tabs, or a tab's grid with the expected number of pictures, are laid out. The
 * tests then tap a cell or the preview's edit button and read the result Uri, or switch tabs and
 * compare each grid's Uris in order. The last test sets the stub.media property to an empty
 * temporary directory and creates a fresh MediaStoreProvider under the "media" authority before
 * opening the picker; it clears the property afterwards.
 */
package com.prirara.retouch.ui.activity.gallery

import android.app.Activity
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.activity.contract.GalleryContract
import com.google.android.material.tabs.TabLayout
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.adapter.gallery.GalleryImageAdapter
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.dialog.gallery.GalleryDetailDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.media.MediaStoreProvider
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The gallery over the sample pictures (stubs/media): DCIM/Camera holds three, Pictures/Screenshots the newest one. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /**
     * Builds the images content Uri with the id appended, e.g. picture(3) is the external images
     * Uri followed by "/3", which is what the adapter's data must hold.
     */
    private fun picture(id: Int): Uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$id")

    /**
     * Launched for a result so that chosen() can read the returned intent; every test here sets
     * showEnterDetailIcon, and the preview test taps a cell's iv_zoom view.
     */
    private fun openGallery(): ActivityScenario<GalleryActivity> =
        ActivityScenario.launchActivityForResult(GalleryContract().createIntent(app, GalleryOptions(showEnterDetailIcon = true)))

    private fun ActivityScenario<GalleryActivity>.tabs(): List<String> = waitFor("tabs") {
        var names: List<String>? = null
        onActivity { a ->
            val tl = a.findViewById<TabLayout>(R.id.tab_layout)
            // Yields null while the tab layout has no tabs, so the wait ends once at least one tab
            // title exists; the titles are read in tab order.
            names = (0 until tl.tabCount).map { tl.getTabAt(it)!!.text.toString() }.takeIf { it.isNotEmpty() }
        }
        names
    }

    /** The grid of tab [tab] once laid out, with the pictures it lists. */
    private fun ActivityScenario<GalleryActivity>.grid(tab: Int, pictures: Int): RecyclerView = waitFor("grid $tab") {
        var grid: RecyclerView? = null
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so "f0"
        // is the first tab's page.
        onActivity { a ->
            grid = a.supportFragmentManager.findFragmentByTag("f$tab")?.view?.findViewById<RecyclerView>(R.id.recycler_view)
                ?.takeIf { (it.adapter as GalleryImageAdapter).data.size == pictures && it.childCount >= pictures }
        }
        grid
    }

    /**
     * Reads the adapter's data, not the views, so the order is the adapter's order, including rows
     * not laid out.
     */
    private val RecyclerView.uris get() = (adapter as GalleryImageAdapter).data.map { it.uri }

    private fun ActivityScenario<GalleryActivity>.chosen(): Uri? {
        // Waits until the picker has finished with RESULT_OK; a cancelled pick never satisfies it.
        waitFor("result") { result.takeIf { it.resultCode == Activity.RESULT_OK } }
        return result.resultData.data
    }

    @Test
    fun theGalleryListsThePicturesByFolderAndHandsTheChosenOneBack() {
        val gallery = openGallery()
        // All pictures first, then the folders, the one with more pictures first.
        assertEquals(listOf(app.getString(com.sysalor.common.R.string.app_all), "Camera", "Screenshots"), gallery.tabs())
        // Tab 0 is the all-pictures tab, holding the four samples.
        val grid = gallery.grid(0, 4)
        // Newest first.
        assertEquals(listOf(picture(4), picture(3), picture(2), picture(1)), grid.uris)
        // With newest first, adapter position 1 holds picture(3), which is the Uri expected back.
        gallery.onActivity { grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
        assertEquals(picture(3), gallery.chosen())
    }

    @Test
    fun aPicturesPreviewChoosesItToo() {
        val gallery = openGallery()
        val grid = gallery.grid(0, 4)
        // Position 2 holds picture(2); the zoom icon of that cell opens the preview instead of
        // choosing it.
        gallery.onActivity { grid.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_zoom).performClick() }
        val preview = waitFor("preview") {
            var dialog: GalleryDetailDialog? = null
            gallery.onActivity { a ->
                dialog = a.supportFragmentManager.findFragmentByTag("f0")!!.childFragmentManager
                    .findFragmentByTag("GalleryDetail") as? GalleryDetailDialog
            }
            // The preview is a child of the first page's fragment, not of the activity. It is
            // returned only once its pager has all four pictures, so the later assertions see a
            // filled pager.
            dialog?.view?.findViewById<ViewPager2>(R.id.view_pager2)?.takeIf { it.adapter!!.itemCount == 4 }?.let { dialog }
        }
        // The preview opens at the tapped picture; its edit button chooses the one on show.
        gallery.onActivity {
            assertEquals(2, preview.requireView().findViewById<ViewPager2>(R.id.view_pager2).currentItem)
            preview.requireView().findViewById<View>(R.id.tv_edit).performClick()
        }
        assertEquals(picture(2), gallery.chosen())
    }

    @Test
    fun eachFolderTabListsItsOwnPictures() {
        // Waits for the tabs first, since selecting an index before they exist would hit a null
        // tab.
        val gallery = openGallery()
        gallery.tabs()
        gallery.onActivity { it.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select() }
        // Index 2 is the Screenshots tab given the title order checked in the first test; its page
        // "f2" holds one picture.
        assertEquals(listOf(picture(4)), gallery.grid(2, 1).uris)
        gallery.onActivity { it.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select() }
        // Camera's page holds the three older pictures, newest first.
        assertEquals(listOf(picture(3), picture(2), picture(1)), gallery.grid(1, 3).uris)
    }

    @Test
    fun aDeviceWithoutPicturesShowsOnlyAnEmptyAllTab() {
        // A new empty temporary directory; the property set next points the stub media at it for
        // this test alone.
        val empty = Files.createTempDirectory("media").toFile()
        System.setProperty("stub.media", empty.path)
        try {
            // A provider is created and registered for the "media" authority after the property is
            // set, so the picker's queries go to a store built from the empty directory.
            Robolectric.buildContentProvider(MediaStoreProvider::class.java).create("media")
            val gallery = openGallery()
            assertEquals(listOf(app.getString(com.sysalor.common.R.string.app_all)), gallery.tabs())
            // No count condition here: the grid of an empty tab has no rows to wait for, so the
            // view being found is enough.
            val grid = waitFor("empty grid") {
                var grid: RecyclerView? = null
                gallery.onActivity { grid = it.supportFragmentManager.findFragmentByTag("f0")?.view?.findViewById(R.id.recycler_view) }
                grid
            }
            // Idles the looper five times 200 ms, one second in all, so that any late load would
            // have filled the grid before it is checked.
            repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
            assertEquals(emptyList<Uri>(), grid.uris)
        } finally {
            // Cleared in finally so later tests get the default samples even when an assertion
            // fails.
            System.clearProperty("stub.media")
            // The directory stays empty, so delete can remove it.
            File(empty.path).delete()
        }
    }
}
