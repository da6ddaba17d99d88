package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.bean.db.RecentStickerBean
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.db.EditorDatabase
import com.sysalor.editor.fragment.sticker.EditorStickerDialogFragment
import com.sysalor.editor.repository.sticker.StickerDbRepository
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StickerTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() {
        Host.start(app)
        EditorDatabase.getInstance(app).clearAllTables()
    }

    @After
    fun stop() = StandInServer.stop()

    private fun png(name: String, color: Int) = File(app.cacheDir, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private fun EditorOn.stickers() = on { it.editorView!!.layers.filterIsInstance<StickerLayer>() }
    private fun EditorOn.dialog(): EditorStickerDialogFragment = waitFor("sticker dialog") {
        on { it.supportFragmentManager.findFragmentByTag("stickerDialog") as? EditorStickerDialogFragment }?.takeIf { it.view != null }
    }
    /** Turns the dialog to page [page] and gives its list [id] once it has items. */
    private fun EditorOn.page(d: EditorStickerDialogFragment, page: Int, id: Int): RecyclerView {
        on { d.requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(page, false) }
        return waitFor("page $page") { on { d.childFragmentManager.fragments.firstNotNullOfOrNull { f -> f.view?.takeIf { f.isResumed }?.findViewById<RecyclerView>(id) }?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
    }
    private fun recent(): List<RecentStickerBean> {
        var got: List<RecentStickerBean>? = null
        val live = StickerDbRepository.instance.recentStickers
        InstrumentationRegistry.getInstrumentation().runOnMainSync { live.observeForever { got = it } }
        return waitFor("recent stickers") { got }
    }

    @Test
    fun recentStickersCountUsesAndShowTheSevenLatestFirst() = runBlocking {
        val repo = StickerDbRepository.instance
        for (i in 1..8) repo.dao.addRecentSticker(RecentStickerBean().apply { filePath = "p$i"; useCount = 1; addTime = i.toLong() })
        repo.addSticker("p1")
        repo.addSticker("p1")
        assertEquals(3, repo.dao.getStickerByFilePath("p1")!!.useCount)
        assertEquals(listOf("p1", "p8", "p7", "p6", "p5", "p4", "p3"), recent().map { it.filePath })
    }
}
