/*
 * Tests the photo mask tool on an 80 x 60 red picture. open opens the tool through a ToolFlow,
 * taps the first entry of rv_shape and waits for the fragment's shapeLayer. box snapshots the
 * layer's locationRect, and drag turns picture coordinates into a drag on the editor view. The
 * tests move, scale and colour the shape and check the export through undo and redo. They also
 * apply a server pattern over two taps, and check the shape's starting box and its smallest size.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.editor.R
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.fragment.photomask.PhotoMaskFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoMaskTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()
    /**
     * lateinit and set only in open, so box and drag need open first.
     */
    private lateinit var flow: ToolFlow

    /** The editor on an 80 x 60 red picture, its photo mask tool open and the bundled circle chosen. */
    private fun open(): Triple<android.content.Intent, PhotoMaskActivity, PhotoMaskFragment> {
        flow = host.closing(ToolFlow(app, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }))
        val (intent, tool) = flow.open<PhotoMaskActivity>(8)
        // The fragment is found by its tag "PhotoMask".
        val fragment = flow.on { tool.supportFragmentManager.findFragmentByTag("PhotoMask") as PhotoMaskFragment }
        // shapeLayer exists only after a shape is tapped, hence the wait that follows.
        flow.tapItem(fragment.requireView().findViewById(R.id.rv_shape), 0)
        waitFor("the shape layer") { flow.on { fragment.shapeLayer } }
        return Triple(intent, tool, fragment)
    }

    /**
     * RectF(...) copies the rect, so later moves of the layer do not change a box already taken.
     */
    private fun PhotoMaskFragment.box() = flow.on { RectF(shapeLayer!!.locationRect) }

    /** A drag on the tool's editor view, in picture coordinates. */
    private fun PhotoMaskFragment.drag(x0: Float, y0: Float, x1: Float, y1: Float) {
        val v = editorView!!
        // The four picture coordinates are mapped to view coordinates on the main thread.
        val p = flow.on { floatArrayOf(v.toViewX(x0), v.toViewY(y0), v.toViewX(x1), v.toViewY(y1)) }
        flow.drag(v, p[0], p[1], p[2], p[3])
    }

    @Test
    fun aCircleMaskIsMovedScaledColouredUndoneAndExported() {
        val (intent, tool, fragment) = open()
        val before = flow.base().copy(Bitmap.Config.ARGB_8888, false)
        val box = fragment.box()
        // Dragging from the centre moves the shape 10 to the right.
        fragment.drag(box.centerX(), box.centerY(), box.centerX() + 10, box.centerY())
        val moved = fragment.box()
        // The left edge must follow the move within 0.5.
        assertEquals(box.left + 10, moved.left, 0.5f)
        // Dragging the bottom-right corner 6 pixels outward must make the shape wider.
        fragment.drag(moved.right, moved.bottom, moved.right + 6, moved.bottom + 6)
        assertTrue(fragment.box().width() > moved.width())

        // Menu item 0 shows the colour list in a child fragment, which the next line waits for.
        flow.tapItem(fragment.requireView().findViewById(R.id.photo_mask_menu_recycler_view), 0)
        val colours = waitFor("the colours") { flow.on { fragment.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view) } }
        flow.tapItem(colours, 1)
        // The chosen colour is read back from bgColor instead of being fixed in the test.
        val colour = flow.on { fragment.shapeLayer!!.bgColor }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        flow.tap(tool.findViewById(R.id.iv_export))
        flow.back(intent, tool)
        // The centre is taken after the moves, at a point inside the shape where the picture shows
        // through.
        val centre = fragment.box().let { it.centerX().toInt() to it.centerY().toInt() }
        flow.undoRedoExport(before) {
            // Outside the shape, at (1, 1), the background colour covers the picture. Inside the
            // shape, the red remains.
            assertEquals(colour, it.getPixel(1, 1))
            assertEquals(Color.RED, it.getPixel(centre.first, centre.second))
        }
    }

    @Test
    fun aServerPatternIsDownloadedOnItsFirstTapAndFillsTheMaskOnItsNext() {
        val (_, _, fragment) = open()
        // Menu item 1 shows the server patterns in rv_bg.
        flow.tapItem(fragment.requireView().findViewById(R.id.photo_mask_menu_recycler_view), 1)
        val patterns = fragment.requireView().findViewById<RecyclerView>(R.id.rv_bg)
        val dots = waitFor("the patterns") { flow.on { (patterns.adapter as ServiceMaterialAdapter).data.indexOfFirst { it.materialPackageBean?.themeId == "mask_dots" }.takeIf { it >= 0 } } }
        // The first tap on mask_dots only downloads it.
        flow.tapItem(patterns, dots)
        // isDownload turns true once the download has finished, and only then is the entry tapped
        // again.
        waitFor("the download") { flow.on { (patterns.adapter as ServiceMaterialAdapter).data[dots].materialPackageBean!!.isDownload.takeIf { it } } }
        flow.tapItem(patterns, dots)
        // The second tap fills the mask, and the pattern's (0, 0) pixel is #26A69A.
        waitFor("the pattern") { flow.on { fragment.shapeLayer!!.patternBitmap?.getPixel(0, 0)?.takeIf { it == Color.parseColor("#26A69A") } } }
    }

    @Test
    fun theShapeStartsCentredAtFourFifthsOfThePictureAndIsNotScaledBelowTwentyPixels() {
        val (_, _, fragment) = open()
        val box = fragment.box()
        // Four fifths of the 60 pixel height is 48. So left = (80 - 48) / 2 = 16, top = (60 - 48)
        // / 2 = 6, right = 64 and bottom = 54.
        assertEquals(RectF(16f, 6f, 64f, 54f), box)
        // Pulling the corner to one pixel past the centre would collapse the box, yet its width
        // must stay at 20 or more.
        fragment.drag(box.right, box.bottom, box.centerX() + 1, box.centerY() + 1)
        assertTrue(fragment.box().width() >= 20f)
    }
}
