/*
 * Tests PSActivity as EditorServiceWrap.startPsActivity starts it, on a grey 120 x 90 picture with
 * a red 30 x 30 square in the middle. The picture is saved to a file, the recorded start is
 * launched, and the PtuStickerView inside fl_container is driven by taps, finger drags and arrow
 * presses. The piece is copied, moved, scaled, kept as a favourite, pasted, taken again from the
 * favourites list and exported. tap idles the main looper 700 ms before each click. drag maps
 * picture coordinates to touch points through allScale and toLocalX/Y.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.onMain
import com.prirara.retouch.waitFor
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.ps.PsFavoritesFragment
import com.sysalor.editor.fragment.ps.PsMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ptu.sticker.PtuStickerView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PSTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * Assigned by the test and closed in stop after it.
     */
    private lateinit var scenario: ActivityScenario<PSActivity>
    private lateinit var activity: PSActivity

    @After
    fun stop() {
        scenario.close()
    }

    private fun tap(v: () -> View) {
        // Before each click, the main looper's clock is moved on 700 ms and any work that falls
        // due is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        onMain { v().performClick() }
    }

    /** One finger from (x0, y0) to (x1, y1) of the picture. */
    private fun PtuStickerView.drag(x0: Float, y0: Float, x1: Float, y1: Float) = onMain {
        // Every event shares one down time, t.
        val t = SystemClock.uptimeMillis()
        // Step i of 6 lies i sixths of the way from start to end. The touch point is that picture
        // point times allScale, minus the view's origin, toLocalX(0) or toLocalY(0), times
        // allScale. Events are 30 ms apart.
        fun send(action: Int, i: Int) = MotionEvent.obtain(t, t + i * 30L, action, (x0 + (x1 - x0) * i / 6) * allScale - toLocalX(0f) * allScale,
            (y0 + (y1 - y0) * i / 6) * allScale - toLocalY(0f) * allScale, 0).also { dispatchTouchEvent(it); it.recycle() }
        // One down at the start, six moves and one up at the end point.
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..6) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, 6)
    }
    /** A short press of an arrow key. */
    private fun press(id: Int) = onMain {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down and up at the same instant at (1, 1) inside the arrow key's view.
            MotionEvent.obtain(t, t, action, 1f, 1f, 0).also { activity.findViewById<View>(id).dispatchTouchEvent(it); it.recycle() }
    }

    @Test
    fun aPieceIsCopiedMovedScaledKeptAsAFavouritePastedAndExported() {
        // 120 x 90 grey with a red square where the selection starts (the middle, 30 x 30 at this screen's scale).
        val picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // Covers x 45 to 74 and y 30 to 59. The square is centred because (120 - 30) / 2 = 45 and
        // (90 - 30) / 2 = 30.
        for (y in 30 until 60) for (x in 45 until 75) picture.setPixel(x, y, Color.RED)
        val file = File(app.cacheDir, "ps.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The screen is started from a throwaway activity. Robolectric records that start, and the
        // next line launches it.
        onMain { EditorServiceWrap.startPsActivity(Robolectric.buildActivity(Activity::class.java).setup().get(), Uri.fromFile(file)) }
        scenario = ActivityScenario.launch<PSActivity>(shadowOf(app).nextStartedActivity).onActivity { activity = it }
        // The wait ends once the sticker view is laid out with a nonzero width.
        val view = waitFor("the picture") { onMain { activity.findViewById<FrameLayout>(R.id.fl_container).getChildAt(0) as PtuStickerView? }?.takeIf { it.width > 0 } }
        // The selection starts on the square, with its left edge at 45 within 1.
        assertEquals(45f, view.stickerRect.left, 1f)

        tap { activity.findViewById(R.id.cl_copy) }
        val piece = waitFor("the copied piece") { view.sticker }
        assertEquals(Color.RED, piece.getPixel(piece.width / 2, piece.height / 2))
        // Dragging inside moves the piece; dragging its bottom-right corner scales it; the arrow keys then scale on.
        view.drag(60f, 45f, 35f, 45f)
        // The drag moved 25 to the left, and 45 - 25 = 20.
        assertEquals(20f, view.stickerRect.left, 1f)
        // The bottom-right corner is dragged 6 pixels outward in both directions.
        view.drag(view.stickerRect.right, view.stickerRect.bottom, view.stickerRect.right + 6f, view.stickerRect.bottom + 6f)
        val scaled = view.stickerRect.width()
        // The piece started 30 wide and must now be wider than 34.
        assertTrue("$scaled", scaled > 34f)
        press(R.id.iv_right)
        // Pressing the right arrow then widens the piece further.
        assertTrue(view.stickerRect.width() > scaled)

        // The favourite is saved among the pictures; after the paste the favourites list offers it again.
        tap { activity.supportFragmentManager.fragments.filterIsInstance<PsMainFragment>().single().requireView().findViewById(R.id.cl_favorites) }
        tap { activity.findViewById(R.id.cl_paste) }
        // The sticker is cleared once the paste is done, and only then does the wait return the
        // view's bitmap.
        waitFor("the paste") { view.sticker.let { if (it == null) view.bitmap else null } }
        // (25, 45) lies in the moved and scaled piece, which starts at x 20 and is more than 34
        // wide. (60, 45) lies in the original square.
        assertEquals(Color.RED, view.bitmap.getPixel(25, 45))
        assertEquals(Color.RED, view.bitmap.getPixel(60, 45))
        tap { activity.findViewById(R.id.cl_favorites_list) }
        val favourites = waitFor("the favourites") { onMain { activity.supportFragmentManager.fragments.filterIsInstance<PsFavoritesFragment>().singleOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view) } }
        // Tapping the first favourite puts it back on the picture as a sticker.
        waitFor("the favourite") { onMain { favourites.findViewHolderForAdapterPosition(0)?.itemView } }.let { tap { it } }
        // The middle of the favourite must be red again.
        assertEquals(Color.RED, waitFor("the favourite in place") { view.sticker }.let { it.getPixel(it.width / 2, it.height / 2) })

        // Export starts only after the loading view is gone, that is, once the paste has finished.
        waitFor("the paste's end") { onMain { activity.findViewById<View>(R.id.view_loading).visibility.takeIf { it == View.GONE } } }
        val exported = exportAsSubscriber { tap { activity.findViewById(R.id.iv_export) } }
        // The export keeps the pasted red at (25, 45) and the grey background at (5, 5).
        assertEquals(Color.RED, exported.getPixel(25, 45))
        assertEquals(Color.GRAY, exported.getPixel(5, 5))
    }
}
