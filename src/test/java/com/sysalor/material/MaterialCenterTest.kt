/*
 * Exercises the material center along the user's paths. The center is opened from the filter
 * tool's "more" button, lists server packages and shows a package's detail. Downloads go into the
 * material folder and the database, and a picked package is handed back to the tool. Further tests
 * cover the download ad, the VIP card, the manager with deletion, font import, and the mappers,
 * factory and result store behind these screens. Each test clears the database and the double-tap
 * guard first, and closes its scenarios and clears shared singletons after. The helpers chain: a
 * list becomes ready, a row opens a detail, and the detail's button moves from its download text
 * to its done text.
 */
package com.sysalor.material

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.util.CommonUtils
import com.google.android.material.tabs.TabLayout
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.prirara.retouch.waitUntil
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.sysalor.ad.AdManager
import com.sysalor.editor.activity.FilterActivity
import com.sysalor.editor.bean.FilterItemBean
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.db.MaterialDatabase
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.ui.activity.MaterialDetailActivity
import com.sysalor.material.ui.activity.MaterialManagerActivity
import com.sysalor.material.ui.activity.MultipleTypeMaterialCenterActivity
import com.sysalor.material.ui.fragment.MaterialCenterManagerFragment
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterDetailFragment
import com.sysalor.material.ui.fragment.material.base.BaseMaterialCenterListFragment
import com.sysalor.material.ui.fragment.material.detail.FontDetailFragment
import com.sysalor.material.ui.fragment.material.detail.StickerMaterialCenterDetailFragment
import com.sysalor.material.ui.fragment.material.list.materialviewpager.MaterialViewPagerMainContentFragment
import com.sysalor.material.ui.fragment.material.list.normal.NormalMaterialListFragment
import com.sysalor.material.util.MClickUtil
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialListFragmentFactory
import com.sysalor.material.util.ResultData
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import com.sysalor.material.util.isVipMaterial
import com.sysalor.material.view.TextProgressBar
import com.sysalor.material.viewmodels.MaterialMapper
import material.repository.MaterialPackageRepository
import material.repository.mapper.MaterialEntityMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.File
import com.sysalor.editor.R as ER

@RunWith(RobolectricTestRunner::class)
class MaterialCenterTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val scenarios = mutableListOf<ActivityScenario<*>>()
    /**
     * The category the filter tool asks for and the filter packages carry.
     */
    private val filter = MaterialCategory.Filter.categoryid

    @Before
    fun host() {
        // The database outlives each test's application; the double-tap guard keeps the last test's tap time.
        MaterialDatabase.getInstance(app).clearAllTables()
        // lastClickId is static, so setInt takes null as its receiver; 0 lets this test's first
        // tap through.
        MClickUtil::class.java.getDeclaredField("lastClickId").apply { isAccessible = true }.setInt(null, 0)
    }

    @After
    fun stop() {
        scenarios.forEach { it.close() }
        // The input bitmap, picked results, local material data and cached ads are static, so they
        // are reset to keep one test's state out of the next.
        BitmapCache.inputBitmap = null
        ResultData.clearResultData()
        MaterialLocalData.getInstance().postNormalChange()
        AdManager.getInstance().cache.clear()
    }

    /**
     * Launched for a result so tests can read the scenario's result once the center finishes.
     */
    private fun <A : Activity> launch(intent: Intent) = ActivityScenario.launchActivityForResult<A>(intent).also { scenarios += it }

    /**
     * onActivity runs block on the main thread and waits, so result is set before the return. The
     * unchecked cast lets T be nullable, which the waitFor lambdas rely on.
     */
    private fun <A : Activity, T> on(s: ActivityScenario<A>, block: (A) -> T): T {
        var result: T? = null
        s.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The filter tool on a picture, and its "more" button's request: the material center it starts. */
    private fun filterTool(): Pair<ActivityScenario<FilterActivity>, Intent> {
        // The filter tool reads its picture from BitmapCache, so it is set before the launch; a
        // gray 40 x 40 is enough.
        BitmapCache.inputBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val tool = launch<FilterActivity>(Intent(app, FilterActivity::class.java))
        on(tool) { it.findViewById<View>(ER.id.cl_material_shop).performClick() }
        // The center's intent is returned rather than launched, so each test launches the center
        // itself and can later route its result back to the tool.
        return tool to waitFor("material center") { on(tool) { shadowOf(it).nextStartedActivityForResult?.intent } }
    }

    /** The list the center shows (or the pager's first page), once its packages are in. */
    private fun <A : FragmentActivity> rows(s: ActivityScenario<A>) = waitFor("list") {
        on(s) { a ->
            val content = a.supportFragmentManager.findFragmentById(R.id.fragment_content)
            // A pager's first page is tagged f0 in its child manager, and a plain list may be f0
            // in the activity's manager or the content fragment itself. The list counts as ready
            // only once a row carries a package, so header or footer rows alone do not.
            val list = (content as? MaterialViewPagerMainContentFragment)?.childFragmentManager?.findFragmentByTag("f0")
                ?: a.supportFragmentManager.findFragmentByTag("f0") ?: content
            (list as? BaseMaterialCenterListFragment)?.takeIf { it.adapter?.data?.any { row -> row.materialPackageBean != null } == true }
        }
    }

    /** Taps row [i] of the list, as the user does. */
    private fun <A : FragmentActivity> tap(s: ActivityScenario<A>, list: RecyclerView, i: Int) =
        waitFor("row $i") { on(s) { list.scrollToPosition(i); list.findViewHolderForAdapterPosition(i)?.itemView } }.let { v -> on(s) { v.performClick() } }

    private fun <A : FragmentActivity> detail(s: ActivityScenario<A>) = waitFor("detail") {
        // A detail fragment whose view is not yet created is passed over until it has one.
        on(s) { it.supportFragmentManager.findFragmentById(R.id.fl_detail_content) as? BaseMaterialCenterDetailFragment }?.takeIf { it.view != null }
    }

    private fun <A : FragmentActivity> button(s: ActivityScenario<A>, d: BaseMaterialCenterDetailFragment, text: Int) = waitFor("button ${app.getString(text)}") {
        // Returns the progress button only while it shows the given text, so a call waits for the
        // button to reach that state.
        on(s) { d.requireView().findViewById<TextProgressBar>(R.id.text_progress_bar).takeIf { it.text == app.getString(text) } }
    }

    /** Opens row [i]'s detail in the center and downloads it with the detail's button. */
    private fun <A : FragmentActivity> download(s: ActivityScenario<A>, i: Int): BaseMaterialCenterDetailFragment {
        tap(s, rows(s).recycler(), i)
        val d = detail(s)
        // The button is tapped while it shows a067, then waited on until it shows a066, which is
        // how the test tells that the download ended.
        button(s, d, R.string.a067).let { b -> on(s) { b.performClick() } }
        button(s, d, R.string.a066)
        return d
    }

    /** A finger's tap on the middle of [id] in [window]: a control with no size, or off its window, can't be hit. */
    private fun <A : Activity> touch(s: ActivityScenario<A>, window: View, id: Int) = on(s) {
        val v = window.findViewById<View>(id)
        // getLocationInWindow gives the top-left offset, and half the size is added; a 40 x 40
        // control at 100, 200 is hit at 120, 220.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
        assertTrue("${app.resources.getResourceEntryName(id)} can't be reached", v.width > 0 && v.height > 0 && x < window.width && y < window.height)
        // DOWN then UP at one point go through the window's root, so the dialog's own touch
        // handling decides what is hit, unlike performClick.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { MotionEvent.obtain(0, 0, it, x, y, 0).apply { window.dispatchTouchEvent(this) }.recycle() }
    }

    /** The font center as the text tools' "more" builds it; [tapDownloads] as the typeface list asks. */
    private fun fontCenter(tapDownloads: Boolean) = launch<MaterialCenterActivity>(Intent(app, MaterialCenterActivity::class.java).putExtra("com.sysalor.material.material_options",
        CommonUtils.createMaterialOptions(null, "font2022", "Font", "").also {
            // AppConfig.isTestServer is read when the options are built, so they follow whatever
            // the test has set before.
            CommonUtils.configureMaterialOptions(it, tapDownloads, arrayListOf(MaterialCategory.Font.categoryid), AppConfig.isTestServer, true)
        }))

    private fun BaseMaterialCenterListFragment.recycler() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Reads the database directly, so assertions see what a download stored regardless of the
     * screens.
     */
    private fun stored(themeId: String) = MaterialDbRepository.getInstance().queryPackagesByThemeId(themeId)

    /**
     * Page 1 with 6 per page, blocking for the repository's first emission.
     */
    private fun served(type: String) = MaterialPackageRepository.getInstance().loadThemePackages(type, 1, 6).blockingFirst()

    @Test
    fun aToolsMoreOpensTheCenterOnItsCategoryAndAPackageShowsItsDetailWithItsPictures() {
        val center = launch<MaterialCenterActivity>(filterTool().second)
        val list = rows(center)
        // The tool's request narrows the center to the filter category alone.
        assertEquals(listOf(filter), list.options!!.categoryIds)
        assertEquals(listOf("filter_warm", "filter_cold"), list.adapter!!.data.map { it.materialPackageBean!!.themeId })
        tap(center, list.recycler(), 0)
        val d = detail(center)
        assertEquals("Film", on(center) { d.requireView().findViewById<TextView>(R.id.tv_material_name).text.toString() })
        // The banner loads asynchronously, so waiting for its drawable shows the detail's pictures
        // arrived.
        waitFor("banner") { on(center) { d.requireView().findViewById<ImageView>(R.id.iv_banner).drawable } }

        // The shop opened without options shows every kind as a tab; a package's own detail screen.
        val shop = launch<MultipleTypeMaterialCenterActivity>(Intent(app, MultipleTypeMaterialCenterActivity::class.java))
        assertEquals(5, on(shop) { it.findViewById<TabLayout>(R.id.tab_layout).tabCount })
        assertEquals("bg_dusk", rows(shop).adapter!!.data[0].materialPackageBean!!.themeId)
        // The whole server package goes in as the extra, so this detail screen needs no list.
        val page = launch<MaterialDetailActivity>(Intent(app, MaterialDetailActivity::class.java).putExtra("material_package_bean", served("BorderMaterial")[0]))
        // A border package is not a font, so the factory gives the sticker detail fragment.
        assertTrue(detail(page) is StickerMaterialCenterDetailFragment)
        assertEquals("Wood", on(page) { it.findViewById<TextView>(R.id.tv_material_name).text.toString() })
    }

    @Test
    fun aFreePackageDownloadsIntoTheMaterialFolderIsStoredAndAFailedDownloadLeavesTheButtonToTapAgain() {
        val center = launch<MaterialCenterActivity>(filterTool().second)
        download(center, 0)
        val folder = MaterialDownloadManager.getDestFolderFileByCategoryId(filter)!!
        val beans = stored("filter_warm").single().materialBeans!!
        // Each material's pic becomes a path inside the category's folder, in the server's order.
        assertEquals(listOf(File(folder, "warm.png").path, File(folder, "amber.png").path), beans.map { it.pic })
        // Pixel 1, 1 checks that the stored file is the real image, not only that the path is
        // right.
        assertEquals(Color.parseColor("#FFA040"), BitmapFactory.decodeFile(beans[0].pic).getPixel(1, 1))

        on(center) { it.onBackPressed() }
        // Back leaves the detail for the list, whose row 1 is the cold filter.
        tap(center, rows(center).recycler(), 1)
        val d = detail(center)
        val button = button(center, d, R.string.a067)
        // The font center opens before StandInServer.stop(), so its rows are loaded and only its
        // download can fail.
        val fonts = fontCenter(true)
        val row = rows(fonts).adapter!!.data[1]
        StandInServer.stop()
        on(center) { button.performClick() }
        // A failed download re-enables the button and shows 0% in place of the download text.
        waitFor("failed download") { on(center) { button.takeIf { it.isEnabled && it.text == "0%" } } }
        // A list that downloads on tap tells of the failure and leaves the row to tap again.
        val toasts = ShadowToast.shownToastCount()
        tap(fonts, on(fonts) { rows(fonts).recycler() }, 1)
        // Both signs are required: a new toast, and the row no longer flagged as downloading.
        waitFor("failure told") { (ShadowToast.shownToastCount() > toasts && !row.isDownloading).takeIf { it } }
        // Neither failed package left a stored record.
        assertTrue(stored("filter_cold").isEmpty() && stored("font_mono").isEmpty())
        // Opened with the server gone, the shop offers a retry, and the font center hides its loading view and tells to check the network.
        val shop = launch<MultipleTypeMaterialCenterActivity>(Intent(app, MultipleTypeMaterialCenterActivity::class.java))
        // isShown also needs every parent visible, so a retry button in a hidden container does
        // not count.
        waitFor("retry") { on(shop) { it.findViewById<View>(R.id.btn_retry)?.takeIf { v -> v.isShown } } }
        val offline = fontCenter(true)
        waitFor("told") { ShadowToast.getTextOfLatestToast().takeIf { it == app.getString(R.string.check_net) } }
        waitFor("loading hidden") { on(offline) { it.findViewById<View>(R.id.cl_loading)?.takeIf { v -> !v.isShown } } }
    }

    @Test
    fun aNonVipDownloadWithTheDownloadAdCachedShowsTheAdAndItsCloseLeadsOnToTheDownload() {
        // Home, the user's way in, takes the ad settings and is the activity that ads load for.
        launch<HomeActivity>(Intent(app, HomeActivity::class.java))
        // Ads are loaded for home, so the test waits for one of home's ads before going on.
        waitUntil("home's ads") { AdManager.getInstance().hasCachedAd("exitapp_ad_native") }
        val center = launch<MaterialCenterActivity>(filterTool().second)
        tap(center, rows(center).recycler(), 0)
        val d = detail(center)
        // The tap is held back until the download ad is ready, since the dialog is only expected
        // when it is.
        waitUntil("download ad cached") { AdManager.getInstance().isAdReady("materialdownload_ad_native") }
        button(center, d, R.string.a067).let { b -> on(center) { b.performClick() } }
        val dialog = { on(center) { d.parentFragmentManager.findFragmentByTag("downloadAdDialog") as DialogFragment? } }
        // A decor view with zero width is not yet laid out and could not be touched.
        val ad = waitFor("ad dialog") { dialog()?.dialog?.window?.decorView?.takeIf { v -> on(center) { v.width } > 0 } }
        assertEquals("Placeholder ad", on(center) { ad.findViewById<TextView>(R.id.tv_ad_title).text.toString() })
        val container = on(center) { ad.findViewById<ViewGroup>(R.id.ad_view) }
        // touch rather than performClick, so a close button that cannot be reached fails the test.
        touch(center, ad, R.id.iv_close)
        waitUntil("ad closed") { dialog() == null }
        // The closed dialog lets go of the ad's view.
        waitUntil("ad view removed") { on(center) { container.childCount == 0 } }
        // After the ad is closed, the download itself still runs to its end.
        button(center, d, R.string.a066)
        assertTrue(stored("filter_warm").isNotEmpty())
    }

    @Test
    fun withTheVipCardOnItAsksForVipAndStaysWhileUnpaid() {
        AppConfig.isTestServer = true // the options' showVipCard follows it
        try {
            val center = launch<MaterialCenterActivity>(filterTool().second)
            val list = rows(center)
            // Item type 1 is the VIP card row leading the list.
            assertEquals(1, list.adapter!!.data[0].itemType)
            tap(center, list.recycler(), 0)
            val vip = waitFor("vip page") { on(center) { shadowOf(it).nextStartedActivityForResult } }
            assertEquals(VipMainSubscriptionActivity::class.java.name, vip.intent.component!!.className)
            // An OK from the VIP page with no purchase must leave the card in place.
            on(center) { shadowOf(it).receiveResult(vip.intent, Activity.RESULT_OK, null) }
            assertEquals(1, on(center) { list.adapter!!.data[0].itemType })
        } finally {
            // Restored in finally, since AppConfig outlives the test even when an assertion fails.
            AppConfig.isTestServer = false
        }
    }

    @Test
    fun aDownloadedPackageIsHandedBackToTheToolThatAskedForIt() {
        val (tool, request) = filterTool()
        val center = launch<MaterialCenterActivity>(request)
        val d = download(center, 0)
        // A second tap on the finished button picks the package and finishes the center with it.
        on(center) { d.requireView().findViewById<View>(R.id.text_progress_bar).performClick() }
        // result waits for the activity to finish with a result.
        val result = center.result
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Reads the category, theme and first picture back out of the returned intent.
        val data = MaterialRequestData.result(result.resultData)!!
        assertEquals(listOf(filter, "filter_warm", stored("filter_warm")[0].materialBeans!![0].pic), listOf(data.categoryId, data.themeId, data.pic))
        // Delivers the center's result to the tool as the system would; the tool must then list
        // the package.
        on(tool) { shadowOf(it).receiveResult(request, Activity.RESULT_OK, result.resultData) }
        waitFor("the package in the filter list") {
            on(tool) { (it.findViewById<RecyclerView>(ER.id.rv_filters).adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data }
                .firstOrNull { (it as FilterItemBean).themeId == "filter_warm" }
        }
    }

    @Test
    fun theManagerListsDownloadsNewestFirstAndDeletesOneAndAFontFileIsImported() {
        // Both server packages are downloaded directly with addTime 1 and 2, so cold (2) is newer
        // than warm (1).
        served("filter_shop_2022").forEachIndexed { i, p -> MaterialDownloadManager.Builder().setMaterialPackageBean(p.apply { addTime = i + 1L }).startDownload().blockingLast() }
        val center = launch<MaterialCenterActivity>(filterTool().second)
        rows(center)
        on(center) { it.findViewById<View>(R.id.iv_manager).performClick() }
        val manager = waitFor("manager") { on(center) { it.supportFragmentManager.fragments.filterIsInstance<MaterialCenterManagerFragment>().firstOrNull()?.view } }
        val list = manager.findViewById<RecyclerView>(R.id.recycler_view)
        // Only downloaded packages are listed, hence 2 rows.
        waitFor("downloads") { on(center) { list.adapter?.itemCount?.takeIf { it == 2 } } }
        // Newest first: cold with addTime 2 before warm with 1.
        assertEquals(listOf("filter_cold", "filter_warm"), on(center) { (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { (it as MaterialCenterMutipleEntity).materialPackageBean!!.themeId } })
        // The file path is read before deleting so its removal can be checked.
        val pic = stored("filter_cold")[0].materialBeans!![0].pic!!
        // In the manager, the row's download icon is the delete control.
        waitFor("delete") { on(center) { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_download) } }.let { v -> on(center) { v.performClick() } }
        waitFor("confirm") { on(center) { it.supportFragmentManager.findFragmentByTag("deleteDialog")?.view?.findViewById<View>(R.id.tv_positive) } }.let { v -> on(center) { v.performClick() } }
        waitFor("deleted") { stored("filter_cold").isEmpty().takeIf { it } }
        // Deleting removes both the record and the package's file and leaves the other package.
        assertTrue(!File(pic).exists() && stored("filter_warm").isNotEmpty())
        // The shop's manager button opens the manager screen: a tab per kind, the filter tab listing what is left.
        val shop = launch<MultipleTypeMaterialCenterActivity>(Intent(app, MultipleTypeMaterialCenterActivity::class.java))
        on(shop) { it.findViewById<View>(R.id.iv_manager).performClick() }
        val screen = launch<MaterialManagerActivity>(waitFor("manager screen") { on(shop) { shadowOf(it).nextStartedActivity } })
        // 8 tabs once every kind is added; the filter tab is index 4, so its page is tagged f4.
        val tabs = waitFor("tabs") { on(screen) { it.findViewById<TabLayout>(R.id.tab_layout).takeIf { t -> t.tabCount == 8 } } }
        on(screen) { tabs.getTabAt(4)!!.select() }
        val tab = waitFor("filter tab") {
            on(screen) { it.supportFragmentManager.findFragmentById(R.id.fl_detail_content)?.childFragmentManager?.findFragmentByTag("f4")?.view }
        }
        waitFor("left") { on(screen) { tab.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount?.takeIf { it == 1 } } }

        // The font center (as the text tool's "more" builds it) leads its list with the import entry; the picked file is added.
        val fonts = fontCenter(false)
        val page = rows(fonts)
        // With tapDownloads false, item type 14, the import entry, leads the list.
        assertEquals(14, page.adapter!!.data[0].itemType)
        tap(fonts, on(fonts) { page.recycler() }, 0)
        val pick = waitFor("font picker") { on(fonts) { shadowOf(it).nextStartedActivityForResult?.intent } }
        // The file the picker returns is a media store row named mine.ttf with a font type,
        // holding four bytes whose copy's length is checked below.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "mine.ttf")
            put(MediaStore.MediaColumns.MIME_TYPE, "font/ttf")
        })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(byteArrayOf(0, 1, 0, 0)) }
        on(fonts) { shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri)) }
        // fonts.result throws until the center finishes, and runCatching turns that into null so
        // waitFor keeps polling.
        val added = waitFor("font added") { runCatching { fonts.result }.getOrNull() }
        assertEquals("import_font_mine.ttf", MaterialRequestData.result(added.resultData)!!.themeId)
        // The imported font is copied into the font category's folder under a theme id built from
        // its name.
        val font = File(stored("import_font_mine.ttf").single().materialBeans!![0].pic!!)
        assertEquals(listOf(MaterialDownloadManager.getDestFolderFileByCategoryId(MaterialCategory.Font.categoryid), 4L), listOf(font.parentFile, font.length()))
    }

    @Test
    fun serverPackagesMapToBeansAndRows() {
        val (warm, cold) = served("filter_shop_2022")
        // The free warm package carries adLock 0.
        assertEquals(listOf(filter, "filter_film", "Film", 0), listOf(warm.categoryId, warm.themePackageId, warm.themePackageDescription, warm.adLock))
        assertEquals(listOf("Warm0", "Warm1"), warm.materialBeans!!.map { it.themeName })
        // The cold package and each of its materials count as VIP.
        assertTrue(cold.isVipMaterial() && cold.materialBeans!!.all { it.isVipMaterial() })
        // An unknown type and page 2 of this two-package type both come back empty.
        assertTrue(served("no_such_type").isEmpty() && MaterialPackageRepository.getInstance().loadThemePackages("filter_shop_2022", 2, 6).blockingFirst().isEmpty())
        AppConfig.sWeHaveInflated = true
        try {
            // With sWeHaveInflated set, even the cold package's adLock reads 0; finally resets the
            // static.
            assertEquals(0, served("filter_shop_2022")[1].adLock)
        } finally {
            AppConfig.sWeHaveInflated = false
        }
        // The row kinds: fonts 13, text templates 15, one-line style 2, else 6 (two a row).
        val rows = listOf(MaterialCategory.Font.categoryid to 6, MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid to 6, filter to 2, filter to 6)
            .map { (category, style) -> MaterialEntityMapper.apply(MaterialPackageBean().apply { categoryId = category; themePackageStyle = style }) }
        // Each bean maps with only its category and style set. For example a filter with style 6
        // gets type 6 and span 3, two to a row, while a font takes type 13 and the full span of 6.
        assertEquals(listOf(13 to 6, 15 to 2, 2 to 6, 6 to 3), rows.map { it.itemType to it.gridSpan })
    }

    @Test
    fun downloadsGiveVipMaterialsAFreePeriodUnpackZipsAndMarkRowsDownloaded() {
        val (warm, cold) = served("filter_shop_2022")
        val task = MaterialDownloadManager.Builder().setMaterialPackageBean(cold).startDownload()
        // A second start for the same package returns the running task rather than a new download.
        assertSame(task, MaterialDownloadManager.Builder().setMaterialPackageBean(cold).startDownload())
        task.blockingLast()
        val until = stored("filter_cold")[0].materialBeans!![0].freePeriodDate!!.toLong() - System.currentTimeMillis()
        // The free period ends two hours (7,200,000 ms) after the download, less the time the test
        // took, with up to 100,000 ms allowed.
        assertTrue(until in 7_100_000..7_200_000)
        // With giveFreeUseDate off, the stored date is "1"; the changed themeId keeps this a
        // separate record.
        MaterialDownloadManager.Builder().setConfig(Config().apply { giveFreeUseDate = false }).setMaterialPackageBean(served("filter_shop_2022")[1].apply { themeId = "again" }).startDownload().blockingLast()
        assertEquals("1", stored("again")[0].materialBeans!![0].freePeriodDate)
        // A package with no materials completes without emitting, so blockingLast returns its
        // default 0.
        assertEquals(0, MaterialDownloadManager.Builder().setMaterialPackageBean(MaterialPackageBean().apply { themeId = "none" }).startDownload().blockingLast(0)) // no materials: done at once
        // The mapper marks cold downloaded because it is stored and warm not.
        assertEquals(listOf(true, false), MaterialMapper.mapper.apply(mutableListOf(MaterialCenterMutipleEntity(6, cold), MaterialCenterMutipleEntity(6, warm))).map { it.materialPackageBean!!.isDownload })

        val oak = served("BorderMaterial2022")[0]
        MaterialDownloadManager.Builder().setMaterialPackageBean(oak).startDownload().blockingLast()
        // A zipped frame is unpacked into the folder named by picBgImage, which holds oak.png.
        val unpacked = File(stored("frame_oak")[0].materialBeans!![0].picBgImage!!, "oak.png")
        assertEquals(Color.parseColor("#8D6E63"), BitmapFactory.decodeFile(unpacked.path).getPixel(0, 0))
    }

    @Test
    fun categoriesPickTheirScreensAndStoredPackagesAreListedByCategoryNewestFirst() {
        val factory = MaterialListFragmentFactory()
        val font = MaterialOptions.builder().setCategoryIds(MaterialCategory.Font.categoryid).build()
        // Fonts get the pager screen and anything else the normal list.
        assertTrue(factory.getMaterialListFragment(font) is MaterialViewPagerMainContentFragment)
        assertTrue(factory.getMaterialListFragment(MaterialOptions()) is NormalMaterialListFragment)
        assertTrue(factory.getMaterialDetailFragment(MaterialPackageBean().apply { categoryId = MaterialCategory.Font.categoryid }) is FontDetailFragment)
        assertTrue(factory.getMaterialDetailFragment(MaterialPackageBean()) is StickerMaterialCenterDetailFragment)

        val (warm, cold) = served("filter_shop_2022")
        // addTime is 1 for warm, 3 for cold and 2 for oak, so newest first gives cold, oak, warm.
        MaterialDbRepository.getInstance().savePackages(listOf(warm.apply { addTime = 1 }, cold.apply { addTime = 3 }, served("BorderMaterial2022")[0].apply { addTime = 2 }))
        val dao = MaterialDbRepository.getInstance().database.getMaterialPackageDao()
        // Filtering by the filter category alone drops oak.
        assertEquals(listOf("filter_cold", "filter_warm"), dao.findByCategoryIds(listOf(filter)).map { it.themeId })
        assertEquals(listOf("filter_cold", "frame_oak", "filter_warm"), dao.findByCategoryIds(listOf(filter, MaterialCategory.Frame.categoryid)).map { it.themeId })
        // Picks keep one entry per theme; the last pick is the one handed back.
        ResultData.addResultData(2, warm)
        ResultData.addResultData(2, cold)
        ResultData.addResultData(2, served("filter_shop_2022")[0])
        // Warm's earlier entry was replaced by the later pick of warm, which now comes after cold.
        assertEquals(listOf("filter_cold", "filter_warm"), ResultData.data.map { it.themeId })
        // The most recent pick is the one handed back.
        assertEquals("filter_warm", ResultData.getMaterialRequestData().themeId)
    }
}
