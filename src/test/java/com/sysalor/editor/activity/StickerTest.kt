/*
 * Tests the sticker tool. Each UI test wraps a red 200 x 120 picture in EditorOn and closes it
 * with use. dialog() finds the sticker dialog by its "stickerDialog" tag, and page() flips its
 * ViewPager2 to a tab and waits until that tab's list has items. Stickers come from the emoji,
 * material and gallery tabs; the gallery path answers two started activities in turn. recent()
 * reads the repository's LiveData of recent stickers, and host() empties the editor database
 * before each test so those lists start clean.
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
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.bean.BlendBean
import com.sysalor.editor.bean.db.RecentStickerBean
import com.sysalor.editor.bean.sticker.StickerFunBean
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.db.EditorDatabase
import com.sysalor.editor.fragment.EditorStickerFragment
import com.sysalor.editor.fragment.sticker.EditorStickerDialogFragment
import com.sysalor.editor.repository.sticker.StickerDbRepository
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        // Runs before every test, so recent stickers stored by an earlier test cannot change the
        // expected lists.
        EditorDatabase.getInstance(app).clearAllTables()
    }

    /**
     * Writes a solid 30 x 30 PNG into the cache and returns the File. Its path is used for the
     * material sticker, and its Uri for the gallery pick.
     */
    private fun png(name: String, color: Int) = File(app.cacheDir, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * Only StickerLayer layers are counted, so the base picture's layer never enters the sticker
     * totals.
     */
    private fun EditorOn.stickers() = on { it.editorView!!.layers.filterIsInstance<StickerLayer>() }
    private fun EditorOn.dialog(): EditorStickerDialogFragment = waitFor("sticker dialog") {
        // Waits until the fragment exists and has a view, so the pager and lists inside it can be
        // looked up.
        on { it.supportFragmentManager.findFragmentByTag("stickerDialog") as? EditorStickerDialogFragment }?.takeIf { it.view != null }
    }
    /** Turns the dialog to page [page] and gives its list [id] once it has items. */
    private fun EditorOn.page(d: EditorStickerDialogFragment, page: Int, id: Int): RecyclerView {
        // smoothScroll false switches the page at once.
        on { d.requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(page, false) }
        // Among the dialog's child fragments, only a resumed one is taken. This avoids a
        // neighbouring page the pager keeps alive, and the list must have at least one item.
        return waitFor("page $page") { on { d.childFragmentManager.fragments.firstNotNullOfOrNull { f -> f.view?.takeIf { f.isResumed }?.findViewById<RecyclerView>(id) }?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
    }
    private fun recent(): List<RecentStickerBean> {
        var got: List<RecentStickerBean>? = null
        val live = StickerDbRepository.instance.recentStickers
        // observeForever must be called on the main thread. got is filled by the first emission,
        // and waitFor polls until it is non-null.
        InstrumentationRegistry.getInstrumentation().runOnMainSync { live.observeForever { got = it } }
        return waitFor("recent stickers") { got }
    }

    @Test
    fun anEmojiAGalleryPictureAndAMaterialStickerBecomeLayersRememberedUndoneAndExported() = EditorOn(app, Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }).use { e ->
        // A sticker package downloaded from the material centre.
        MaterialDbRepository.getInstance().savePackages(listOf(MaterialPackageBean().apply {
            // Marked as downloaded, with one material whose pic is a blue PNG in the cache.
            themeId = "stickers1"; themePackageId = "stickers1"; categoryId = MaterialCategory.Sticker.categoryid; isDownload = true
            materialBeans = listOf(MaterialDbBean().apply { id = "s1"; pic = png("material.png", Color.BLUE).path; categoryId = MaterialCategory.Sticker.categoryid })
        }))
        // Tool 4 is the one that opens the sticker dialog awaited on the next line.
        e.tool(4)
        val d = e.dialog()
        val emoji = e.page(d, 1, R.id.all_emoji_recycler_view) // below the recent stickers' header
        // Position 2 of the emoji list; the recent-sticker assertion below expects it to be
        // blush.png.
        e.tap(waitFor("emoji") { e.on { emoji.findViewHolderForAdapterPosition(2)?.itemView } })
        waitFor("emoji sticker") { e.stickers().singleOrNull() }
        // On page 2, the first row of itemType 1 is tapped, and the material sticker becomes the
        // second StickerLayer.
        e.tapItem<StickerImageItemBean>(e.page(d, 2, R.id.recycler_view)) { it.itemType == 1 }
        waitFor("material sticker") { e.stickers().takeIf { it.size == 2 } }
        // On page 0, the itemType 0 row starts the gallery pick rather than adding a sticker
        // directly.
        e.tapItem<StickerImageItemBean>(e.page(d, 0, R.id.gallery_recycler_view)) { it.itemType == 0 }
        val pick = waitFor("gallery") { shadowOf(app).nextStartedActivity }
        val file = Uri.fromFile(png("pick.png", Color.GREEN))
        e.on { shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(file)) }
        // After the picker comes a cut-out screen. It is answered with the same green PNG, so the
        // whole picture becomes the sticker.
        val cutout = waitFor("cutout") { shadowOf(app).nextStartedActivity }
        e.on { shadowOf(it).receiveResult(cutout, Activity.RESULT_OK, Intent().setData(file)) }
        waitFor("gallery sticker") { e.stickers().takeIf { it.size == 3 } }
        // Only the emoji is recorded as recent. Neither the material nor the gallery sticker adds
        // an entry.
        assertEquals(listOf("file:///android_asset/emoji/Smileys/blush.png"), recent().map { it.filePath })
        e.on { d.dismiss() }
        // Undo removes just the last sticker and redo restores it, so each added sticker is one
        // history step.
        e.undo()
        waitFor("undone") { e.stickers().takeIf { it.size == 2 } }
        e.redo()
        waitFor("redone") { e.stickers().takeIf { it.size == 3 } }
        val saved = e.export()
        val pixels = IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        assertTrue(pixels.contains(Color.GREEN)) // the gallery sticker, centred over the material one
    }

    @Test
    fun aStickerInMultiplyBlendLeavesThePictureAroundIt() = EditorOn(app, Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }).use { e ->
        e.tool(4)
        val d = e.dialog()
        e.tap(waitFor("emoji") { e.on { e.page(d, 1, R.id.all_emoji_recycler_view).findViewHolderForAdapterPosition(2)?.itemView } })
        waitFor("emoji sticker") { e.stickers().singleOrNull() }
        e.on { d.dismiss() }
        val tools = waitFor("sticker tools") { e.on { it.supportFragmentManager.findFragmentById(R.id.fl_container) as? EditorStickerFragment }?.takeIf { it.view != null } }
        e.tapItem<StickerFunBean>(e.on { tools.requireView().findViewById(R.id.recycler_view) }) { it.itemType == StickerFunBean.ITEM_BLEND }
        val blend = waitFor("blend modes") { e.on { tools.blendFragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
        e.tapItem<BlendBean>(blend) { it.xfermode == PorterDuff.Mode.MULTIPLY }
        // The blend chosen through the UI must land on the layer as Layer.Mode_MULTIPLY.
        assertEquals(Layer.Mode_MULTIPLY, e.stickers().single().blendMode)
        // Pixel (2,2), near the corner, must stay pure red after export.
        assertEquals(Color.RED, e.export().getPixel(2, 2))
    }

    @Test
    fun recentStickersCountUsesAndShowTheSevenLatestFirst() = runBlocking {
        val repo = StickerDbRepository.instance
        // Eight rows p1..p8, each used once, with addTime 1..8, so p8 is the newest.
        for (i in 1..8) repo.dao.addRecentSticker(RecentStickerBean().apply { filePath = "p$i"; useCount = 1; addTime = i.toLong() })
        // Two addSticker calls on an existing path raise its useCount from 1 to 3 instead of
        // adding rows.
        repo.addSticker("p1")
        repo.addSticker("p1")
        assertEquals(3, repo.dao.getStickerByFilePath("p1")!!.useCount)
        // p1 leads after its new uses, followed by p8 down to p3. Only seven are listed, so p2,
        // the oldest remaining, drops out.
        assertEquals(listOf("p1", "p8", "p7", "p6", "p5", "p4", "p3"), recent().map { it.filePath })
    }
}

