package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.brarazo.gles.GLImageView
import com.brarazo.gles.filter.GLHSLFilter0
import com.brarazo.gles.filter.GLToneCurveFilter
import com.brarazo.gles.view.curve.util.contain
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.common.view.TextSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.cache.ParamsCache
import com.sysalor.editor.fragment.adjust.AdjustFragment
import com.sysalor.editor.repository.AdjustRepository
import com.sysalor.editor.view.curve.ToneCurveView
import com.sysalor.editor.view.editor.params.AdjustParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity

@RunWith(RobolectricTestRunner::class)
class AdjustTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    /** Red on the left, a blue gradient on the right, a yellow square across both. */
    private fun picture() = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply {
        for (y in 0 until 40) for (x in 0 until 60) setPixel(x, y, when {
            x in 25..35 && y in 15..25 -> Color.rgb(230, 200, 40)
            x < 30 -> Color.RED
            else -> Color.rgb(40 + 4 * y, 90 + 2 * x, 200)
        })
    }

    private lateinit var flow: ToolFlow
    private lateinit var adjust: AdjustActivity
    private fun fragment() = adjust.supportFragmentManager.findFragmentByTag("Adjust") as AdjustFragment
    private fun view(id: Int): View = adjust.findViewById(id)
    private fun render(): Bitmap = flow.on { (view(R.id.gl_image) as GLImageView).glImage.save() }

    /** Taps item [index] of the adjust list. */
    private var picked = -1
    private fun pick(index: Int) {
        picked = index
        val list = view(R.id.rv_adjust_fun) as RecyclerView
        flow.on { list.scrollToPosition(index) }
        val item = waitFor("adjust item $index") { flow.on { list.findViewHolderForAdapterPosition(index)?.itemView } }
        // The list ignores a tap within half a second (wall clock) of the one before: tap again until it takes.
        var n = 0
        waitFor("adjust item $index picked") { if (n++ % 40 == 0) flow.on { item.performClick() }; flow.on { fragment().selectedFunIndex.takeIf { it == index } } }
    }

    /** Drags [id]'s thumb an eighth of its width to the right and waits for the picture to change. */
    private fun slide(id: Int): Bitmap {
        val before = render()
        val bar = view(id)
        val (w, h) = flow.on { bar.width.toFloat() to bar.height / 2f }
        flow.drag(bar, w / 2, h, w / 2 + w / 8)
        return waitFor("picture changed by $id (adjust item $picked)") { render().takeIf { !it.sameAs(before) } }
    }

    private fun save(intent: android.content.Intent) {
        flow.tap(view(R.id.iv_export))
        flow.back(intent, adjust)
    }

    private fun open(): android.content.Intent {
        flow = ToolFlow(app, picture())
        val (intent, activity) = flow.open<AdjustActivity>(6)
        adjust = activity
        waitFor("adjust list") { flow.on { fragment().funAdapter?.data?.size?.takeIf { it == 19 && view(R.id.view_loading).visibility == View.GONE } } }
        return intent
    }

    @Test
    fun eachSliderOfTheListChangesThePictureAndTheResultIsAnUndoableStepThatIsExported() {
        val intent = open()
        val before = flow.base()
        // Untouched, every setting is neutral: the picture is the same.
        assertTrue(render().sameAs(before))
        // Auto, then fade, exposure, brightness, contrast, highlight, shadow, warmth, tint, hue, vibrance,
        // saturation, vignette, sharpen, grain, depth and structure.
        for (i in listOf(0) + (3..18)) {
            pick(i)
            slide(R.id.seek_bar)
        }
        val shown = render()
        val params = flow.on { fragment().adjustParams!! }
        assertNotEquals(AdjustParams().brightness, params.brightness)
        assertNotEquals(AdjustParams().saturation, params.saturation)
        save(intent)
        assertTrue(flow.base().sameAs(shown))
        assertEquals(params.contrast, flow.on { flow.editor.editorView!!.layers[0].adjustParams.contrast })
        flow.undoRedoExport(before) { assertEquals(shown.getPixel(5, 5), it.getPixel(5, 5)) }
        flow.close()
    }

    @Test
    fun theToneCurveChangesThePictureAndIsKeptOnSaveWhileHslAsksAnUnpaidUserForVip() {
        val intent = open()
        val before = flow.base()
        // The curve: the middle of the composite line lifted brightens the mid tones.
        pick(1)
        val curve = view(R.id.tcv_curve)
        val (w, h) = waitFor("curve laid out") { flow.on { (curve.width.toFloat() to curve.height.toFloat()).takeIf { it.second > 0 } } }
        // The panel sets the curve's points in a post after layout: a drag that lands before it is overwritten, so drag again.
        var n = 0
        val lifted = waitFor("curve applied") {
            if (n++ % 20 == 0) flow.drag(curve, w / 2, h / 2, w / 2, h / 4)
            render().takeIf { Color.green(it.getPixel(50, 10)) > Color.green(before.getPixel(50, 10)) + 10 }
        }
        assertEquals(3, flow.on { fragment().adjustParams!!.curveParams.compositePoints.size })
        flow.tap(view(R.id.iv_done))

        // HSL: the red channel's hue turns the reds toward orange and leaves the blues.
        pick(2)
        flow.tap(view(R.id.cl_hue))
        val hsl = slide(R.id.seek_bar_hsl)
        val red = hsl.getPixel(5, 5)
        assertTrue(Integer.toHexString(red), Color.green(red) > 5)
        assertEquals(lifted.getPixel(50, 10), hsl.getPixel(50, 10))
        // Keeping it is a paid function: with no rewarded ad at hand a non-VIP user is sent to the VIP page,
        // and closing the panel drops the HSL change; the curve stays.
        flow.tap(view(R.id.iv_done))
        assertEquals(VipPromotionActivity::class.java.name, waitFor("VIP page") { shadowOf(app).nextStartedActivity }.component?.className)
        flow.tap(view(R.id.iv_close))
        waitFor("HSL dropped") { render().takeIf { it.sameAs(lifted) } }
        save(intent)
        assertTrue(flow.base().sameAs(lifted))
        flow.undoRedoExport(before) { assertEquals(lifted.getPixel(50, 10), it.getPixel(50, 10)) }
        flow.close()
    }

    @Test
    fun theCurvesEndPointsStayOnTheEdgesAndThePictureGoesThroughThem() = InstrumentationRegistry.getInstrumentation().runOnMainSync {
        val curve = ToneCurveView(app).apply { measure(200, 120); layout(0, 0, 200, 120) }
        var sent: Array<PointF>? = null
        curve.onCurveChangedListener = { _, points -> sent = points }
        val f = curve.frameRect
        // Left of the black point or right of the white point nothing is added.
        assertEquals(-1, curve.selectOrInsert(PointF(f.left - 3, f.centerY())))
        assertEquals(1, curve.selectOrInsert(PointF(f.right + 3, f.centerY())))
        assertEquals(2, curve.pointList.size)
        // The black point dragged up and right only rises.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f.left, f.bottom, 0)
        curve.onTouchEvent(down)
        for (i in 1..4) curve.onTouchEvent(MotionEvent.obtain(0, i * 30L, MotionEvent.ACTION_MOVE, f.left + 10f * i, f.bottom - f.height() * i / 16, 0))
        curve.onTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, f.left + 40, f.bottom - f.height() / 4, 0))
        val (black, white) = sent!!
        assertEquals(0f, black.x, 0.001f)
        assertTrue(black.y > 0.1f)
        assertEquals(PointF(1f, 1f), white)
        val pixels = intArrayOf(Color.BLACK, Color.WHITE, Color.rgb(128, 128, 128))
        GLToneCurveFilter().apply { setRgbCompositeControlPoints(sent) }.draw(pixels, 3, 1)
        assertEquals(Math.round(black.y * 255), Color.red(pixels[0]))
        assertEquals(Color.WHITE, pixels[1])
        assertTrue(Color.red(pixels[2]) in 129..254)
    }

    @Test
    fun aPointOnAStraightPathIsNearItAndOneFarBelowIsNot() {
        val flat = Path().apply { moveTo(0f, 100f); lineTo(200f, 100f) }
        val slope = Path().apply { moveTo(0f, 0f); lineTo(200f, 200f) }
        assertTrue(flat.contain(50f, 100f))
        assertTrue(slope.contain(50f, 50f))
        assertFalse(flat.contain(50f, 300f))
        assertFalse(slope.contain(50f, 300f))
    }

    @Test
    fun aTextSeekBarMadeInCodeDrawsItsLabelAndRunsWithItsListenerCleared() = InstrumentationRegistry.getInstrumentation().runOnMainSync {
        val bar = TextSeekBar(ContextThemeWrapper(app, R.style.AppTheme)).apply { setProgress(40); measure(300, 120); layout(0, 0, 300, 120) }
        bar.draw(Canvas(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888)))
        assertEquals("40", bar.text)
        bar.textOrientation = 2
        bar.textBackground = ColorDrawable(Color.BLACK)
        bar.draw(Canvas(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888)))
        assertTrue(bar.textBounds.height() > 0) // the label's background below the bar
        bar.setOnSeekBarChangeListener(null)
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250f, 60f, 0))
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 250f, 60f, 0))
        assertTrue(bar.progress > 40)
    }

    @Test
    fun eachHslChannelReachesOnlyTheColoursAroundItsOwn() {
        val colours = AdjustRepository.getInstance().channelColors
        for (band in 1..8) {
            val pixels = colours.clone()
            GLHSLFilter0().apply { setSat(band, -0.5f) }.draw(pixels, 8, 1)
            for (i in 0 until 8) {
                val c = pixels[i]
                if (i == band - 1) assertTrue("band $band greys its colour", maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c)) <= 2)
                else assertTrue("band $band leaves channel ${i + 1}", listOf(16, 8, 0).all { Math.abs((colours[i] shr it and 255) - (c shr it and 255)) <= 2 })
            }
        }
        // The ends of the hue and lightness ranges: red turned half a band toward orange, lightened to white.
        val turned = intArrayOf(Color.RED).also { GLHSLFilter0().apply { setHue(1, 0.5f) }.draw(it, 1, 1) }
        val lightened = intArrayOf(Color.RED).also { GLHSLFilter0().apply { setLum(1, 0.5f) }.draw(it, 1, 1) }
        assertEquals(Color.rgb(255, 128, 0), turned[0])
        assertEquals(Color.WHITE, lightened[0])
    }
}
