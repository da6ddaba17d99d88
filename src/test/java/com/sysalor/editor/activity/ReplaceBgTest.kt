/*
 * Drives the replace-background screen under Robolectric. open() writes a cut-out PNG with a red
 * subject and a grey original into the cache, starts the screen the way the editor service does,
 * and waits until the canvas holds a background layer under the cut-out. Tests reach the online,
 * local and colour lists through frag, list and items, tap rows with tap, and read the bottom
 * layer's bitmap with background(). exportAsSubscriber registers a subscription before the export
 * tap, so the export screen opens at once and the bitmap it was handed can be checked.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.bitmap.BitmapHolder
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.ui.activity.ExportActivity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.component.service.editor.ReplaceBgOptions
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.bg.BaseBgFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.prirara.retouch.pay.google.GooglePayManager
import com.sysalor.common.BaseContext
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

/**
 * A subscriber's export (a test's own purchase; other users are sent to a rewarded ad or the VIP page first):
 * [export] taps it, and the bitmap handed to the export screen comes back.
 */
internal fun exportAsSubscriber(export: () -> Unit): Bitmap {
    val app = ApplicationProvider.getApplicationContext<App>()
    // One subscription Purchase is registered with BillingClient for this call only. The finally
    // block passes null and switches VIP off in App, so the next test starts as a non-subscriber
    // even if an assertion here fails.
    BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, listOf(Purchase(
        """{"orderId":"GPA.2","productId":"retouchleap.month.5.99_3","purchaseTime":1700000000000,"purchaseToken":"bg-2"}""", "")))
    try {
        runBlocking {
            // Stored VIP info is cleared first, so isVip below can only come from the purchase
            // registered above.
            GooglePayDbRepository.getDatabase().clearVipInfo()
            GooglePayManager.getInstance().queryIsVip()
            GooglePayManager.getInstance().queryIsVip()
        }
        // Checked before the tap. Otherwise a failure would surface later as a wrong started
        // activity, not as missing VIP.
        assertTrue(BaseContext.instance.isVip())
        export()
        // waitFor polls until the application records a started activity. Only its component class
        // is compared; the intent's extras are not.
        assertEquals(ExportActivity::class.java.name, waitFor("export") { shadowOf(app).nextStartedActivity }.component?.className)
        // The exported image is read from BitmapHolder.placeholderBitmap, not from the intent. The
        // !! fails the test if export left it null.
        return BitmapHolder.placeholderBitmap!!
    } finally {
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null)
        app.activateVip(false)
    }
}

@RunWith(RobolectricTestRunner::class)
class ReplaceBgTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    private val main = InstrumentationRegistry.getInstrumentation()
    /**
     * Set by open(). Both scenario and activity stay uninitialised in a test that never calls it.
     */
    private lateinit var scenario: ActivityScenario<ReplaceBgActivity>
    private lateinit var activity: ReplaceBgActivity

    @After
    fun stop() {
        // The footer test never calls open(). The isInitialized check keeps stop() from reading an
        // unset lateinit.
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Writes the bitmap as PNG, where quality 100 has no effect, into the cache dir under name,
     * replacing any earlier file of that name, and returns its file Uri.
     */
    private fun file(name: String, bitmap: Bitmap): Uri {
        val file = File(app.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** As home does with the cut-out's result: a red 40 x 40 subject on transparency, with the picture it came from. */
    private fun open() {
        // A 120 x 90 transparent canvas. The loops paint x 40..79 and y 25..64 red: a 40 x 40
        // square of 1600 pixels.
        val cut = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)
        for (y in 25 until 65) for (x in 40 until 80) cut.setPixel(x, y, Color.RED)
        // A mutable copy erased to grey: the original has the cut-out's 120 x 90 size but no red
        // subject.
        val origin = file("origin.png", cut.copy(Bitmap.Config.ARGB_8888, true).apply { eraseColor(Color.GRAY) })
        main.runOnMainSync {
            // startAddBgActivity needs an activity to start from, so a throwaway Robolectric
            // activity serves. The intent it fires is then taken from the application's
            // started-activity queue.
            EditorServiceWrap.startAddBgActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), file("cut.png", cut), origin,
                replaceBgOptions = ReplaceBgOptions(true))
        }
        // The captured intent is launched for real. onActivity stores the instance that every
        // helper below reads.
        scenario = ActivityScenario.launch<ReplaceBgActivity>(shadowOf(app).nextStartedActivity).onActivity { activity = it }
        // Ready only when the editor has exactly two layers with a ClipboardLayer on top;
        // background() relies on index 0 then being the BackgroundLayer.
        waitFor("the cut-out on the canvas") { onMain { editor()?.layers?.takeIf { it.size == 2 && it[1] is ClipboardLayer } } }
    }

    /**
     * The cast to BaseBgFragment fails the test at once if the id holds another fragment or none.
     */
    private fun frag(id: Int) = onMain { activity.supportFragmentManager.findFragmentById(id) as BaseBgFragment }
    private fun list(id: Int) = onMain { frag(id).getRecyclerView()!! }
    private fun items(id: Int) = onMain { frag(id).mAdapter!!.data }
    private fun tap(list: RecyclerView, i: Int) {
        // Advances the main looper by 700 ms of virtual time before each tap, so delayed work
        // posted after the previous tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // Scrolling first lets the row get bound. findViewHolderForAdapterPosition returns null
        // for rows that are not laid out, which waitFor retries.
        onMain { list.scrollToPosition(i) }
        waitFor("item $i") { onMain { list.findViewHolderForAdapterPosition(i)?.itemView } }.let { onMain { it.performClick() } }
    }
    /**
     * The EditorView is taken as fl_edit's first child. The nullable cast gives null while there
     * is no child, which open()'s wait depends on, but it throws if the child is another view
     * type.
     */
    private fun editor() = activity.findViewById<android.widget.FrameLayout>(R.id.fl_edit).getChildAt(0) as EditorView?
    private fun background() = onMain { (editor()!!.layers[0] as BackgroundLayer).bitmap }
    /**
     * Counts pixels that are exactly Color.RED. The square alone has 1600, and the export check
     * only asks for more than 100, which leaves room for scaling and edge blending.
     */
    private fun reds(b: Bitmap) = (0 until b.height).sumOf { y -> (0 until b.width).count { x -> b.getPixel(x, y) == Color.RED } }

    @Test
    fun theCutOutGoesOnAnOnlineALocalAndAColourBackgroundAndIsExported() {
        open()
        // A flipped cut-out's copy is flipped too, and stays so when the canvas takes a background's size.
        val copy = onMain { editor()!!.run { layers[1].flip(); copyLayer(layers[1]) } }
        // Online: the search for "Landscape" lists the server's two landscapes after the colour tile; a tap
        // downloads one, the next puts it under the cut-out, and the canvas takes its size.
        val online = list(R.id.frag_online)
        // Three items: the colour tile at index 0 and the two landscapes, so index 1 is the first
        // landscape.
        waitFor("the landscapes") { items(R.id.frag_online).takeIf { it.size == 3 } }
        tap(online, 1)
        // The second tap on the same row applies it only after its isExists flag turns true.
        waitFor("the download") { items(R.id.frag_online)[1].isExists.takeIf { it } }
        tap(online, 1)
        // The canvas takes the landscape's width of 96, so waiting for that width confirms the new
        // background is in place.
        assertEquals(96, waitFor("the landscape") { background().width.takeIf { it == 96 } })
        assertEquals(Color.rgb(90, 150, 235), background().getPixel(0, 0))
        // A negative MSCALE_X in the copy's matrix means its horizontal flip survived the canvas
        // resize.
        assertTrue(onMain { FloatArray(9).also { copy.matrix.getValues(it) }[Matrix.MSCALE_X] < 0 })

        // Local: the first tile picks a picture from the gallery.
        tap(list(R.id.frag_local), 0)
        val gallery = waitFor("the gallery") { shadowOf(app).nextStartedActivity }
        val picked = file("picked.png", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        // The gallery intent is answered with the 80 x 60 blue PNG, which then must become the
        // background at width 80.
        onMain { shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked)) }
        waitFor("the picked background") { background().takeIf { it.width == 80 && it.getPixel(0, 0) == Color.BLUE } }

        // Colour: the colour tile opens the palette; a swatch fills the canvas with that colour.
        val height = onMain { editor()!!.height }
        // Index 0 of the online list is the colour tile; tapping it shows the fl_text_color_picker
        // container.
        tap(online, 0)
        assertEquals(View.VISIBLE, onMain { activity.findViewById<View>(R.id.fl_text_color_picker).visibility })
        val swatches = onMain { activity.supportFragmentManager.findFragmentById(R.id.fl_text_color_picker)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        // Swatch 3 is arbitrary. The assertion below only needs a colour that differs from the
        // earlier blue.
        tap(swatches, 3)
        val colour = background().getPixel(0, 0)
        // Samples (0,0), (7,5) up to (63,45) to check the fill is uniform; the colour's hex string
        // is the failure message.
        assertTrue(Integer.toHexString(colour), colour != Color.BLUE && (0 until 10).all { background().getPixel(it * 7, it * 5) == colour })
        // The tile again closes the palette. The cut-out keeps its size on the screen while the palette takes
        // height from the canvas, so only with the canvas back at its height is it where it was on any screen.
        tap(online, 0)
        waitFor("the canvas's height") { onMain { editor()!!.height.takeIf { it == height } } }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // iv_confirm is tapped inside exportAsSubscriber, which returns the bitmap handed to
        // ExportActivity.
        val exported = exportAsSubscriber { onMain { activity.findViewById<View>(R.id.iv_confirm).performClick() } }
        // Exported width matches the background, the corner has the swatch colour, and enough red
        // pixels show the cut-out was drawn on top.
        assertEquals(background().width, exported.width)
        assertEquals(colour, exported.getPixel(0, 0))
        assertTrue(reds(exported) > 100)
    }

    @Test
    fun aSearchListsOnlyItsMatchesAndWithTheServerDownOnlyTheColourTileAndRetryStay() {
        open()
        waitFor("the landscapes") { items(R.id.frag_online).takeIf { it.size == 3 } }
        fun search(word: String) = onMain {
            activity.findViewById<android.widget.EditText>(R.id.et_search).setText(word)
            activity.findViewById<View>(R.id.iv_search).performClick()
        }
        search("city night")
        // "city night" narrows the list to two items: the colour tile and one match.
        waitFor("the city") { items(R.id.frag_online).takeIf { it.size == 2 } }
        // With StandInServer stopped, the next search cannot reach the server.
        StandInServer.stop()
        search("city")
        waitFor("the retry button") { onMain { activity.findViewById<View>(R.id.btn_try_again).takeIf { it.visibility == View.VISIBLE } } }
        // After the failed search, only the colour tile is left in the list.
        assertEquals(1, items(R.id.frag_online).size)
    }

    @Test
    fun theBackgroundListsFooterSpinsOnlyWhileItLoads() = InstrumentationRegistry.getInstrumentation().runOnMainSync {
        val footer = BaseQuickLoadMoreView(BaseQuickLoadMoreView.LOAD_MORE_HORIZONTAL)
        // getRootView inflates the footer into a throwaway FrameLayout parent. The BaseViewHolder
        // wrapper lets convert be called the way the adapter would.
        val holder = BaseViewHolder(footer.getRootView(FrameLayout(app)))
        fun spinning(status: LoadMoreStatus): Boolean {
            footer.convert(holder, 0, status)
            // Spinning means a visible direct child whose first child is a ProgressBar. The cast
            // assumes every direct child of the footer is a ViewGroup.
            return (holder.itemView as ViewGroup).children.any { it.visibility == View.VISIBLE && (it as ViewGroup).getChildAt(0) is ProgressBar }
        }
        assertTrue(spinning(LoadMoreStatus.Loading))
        assertFalse(spinning(LoadMoreStatus.Complete))
        assertFalse(spinning(LoadMoreStatus.End))
    }
}
