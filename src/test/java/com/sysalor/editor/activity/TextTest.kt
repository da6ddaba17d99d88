/*
 * Tests the text tool, both as a whole and piece by piece. The first test types text in the edit
 * dialog, picks a font and an emoticon, then styles the layer through function(), which taps a
 * TextFunBean in the panel and, if given an id, a control in the sub-panel it opens. sub(),
 * back(), color() and slide() then act on that sub-panel, the colour palette and the shared seek
 * bar. The other tests measure a TextLayer's box as spacing, lines, width and vertical mode
 * change, and drive ColorPickerView directly with layout and touch events.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.HostRule
import com.prirara.retouch.waitFor
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.colorpicker.ColorPickerView
import com.sysalor.editor.R
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.TextFunBean
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.fragment.textlayer.TextEditFragment
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.util.TextUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextTest {
    @get:Rule
    val host = HostRule()
    private val app: App = ApplicationProvider.getApplicationContext()

    private fun picture() = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    /**
     * Looks up a view from the fragment's root. requireView throws if the fragment has no view
     * yet.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun EditorOn.dialog(old: Fragment? = null): TextEditFragment = waitFor("text dialog") {
        // Searches the children of each top-level fragment. Passing old skips a dialog already
        // seen, so a second call waits for a new one.
        on { a -> a.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is TextEditFragment && it !== old && it.view != null } as TextEditFragment? }
    }
    private fun EditorOn.list(f: Fragment, id: Int): RecyclerView = waitFor("list") { on { f.view?.findViewById<RecyclerView>(id)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
    private fun EditorOn.panel(): EditorTextFragment = waitFor("text panel") { on { it.supportFragmentManager.findFragmentById(R.id.fl_container) as? EditorTextFragment }?.takeIf { it.view != null } }
    /** Taps the function of the text panel, and then [id] of the sub-panel it opens. */
    private fun EditorOn.function(type: Int, id: Int = 0) {
        tapItem<TextFunBean>(panel().v(R.id.recycler_view)) { it.funType == type }
        // An id of 0 means the function opens nothing that needs a further tap.
        if (id != 0) sub(id)
    }
    /** Taps [id] of the open sub-panel. */
    private fun EditorOn.sub(id: Int) = panel().let { p -> tap(waitFor("sub-panel") { on { p.childFragmentManager.fragments.lastOrNull()?.view?.findViewById<View>(id) } }) }
    private fun EditorOn.back() = sub(R.id.iv_child_back)
    /**
     * Matches the palette's ColorBean by the parsed colour value, so c must be a string
     * Color.parseColor accepts.
     */
    private fun EditorOn.color(c: String) = tapItem<ColorBean>(on { it.findViewById<View>(R.id.fl_color_picker).findViewById(R.id.recycler_view) }) { it.color == Color.parseColor(c) }
    /**
     * One GreatSeekBar, R.id.seek_bar, serves whichever sub-panel is open.
     */
    private fun EditorOn.slide(p: Float) = on { it.findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(p) }

    @Test
    fun textIsTypedWithAFontAndAnEmoticonStyledAsALayerEditedUndoneAndExported() = EditorOn(app, picture()).use { e ->
        e.tool(2)
        val d = e.dialog()
        e.on { d.v<EditText>(R.id.et_text).setText("Hi") }
        e.tap(d.v(R.id.iv_typeface))
        e.tapItem<FontListItemBean>(e.list(d, R.id.rv_font_typeface)) { it.itemType == 4 } // the app's own font
        e.tap(d.v(R.id.iv_emoticons))
        val emoticons = e.list(d, R.id.recycler_view)
        // Taps tv_content of the first emoticon, which appends "(^_^)" to the text, as the
        // assertion below expects.
        e.tap(waitFor("emoticon") { e.on { emoticons.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.tv_content) } })
        e.tap(d.v(R.id.iv_done))
        val layer = waitFor("text layer") { e.on { e.editor.layers.filterIsInstance<TextLayer>().singleOrNull() } }
        assertEquals("Hi(^_^)", e.on { layer.text })
        assertEquals("fonts/DejaVuSansMono-Oblique.ttf", e.on { layer.typefaceData.resourcePath })
        // Sets, in order: black text colour; stroke from slider 50, read back as strokeWidth 10;
        // shadow switched on; row spacing 20 and column spacing 10; underline alpha and background
        // alpha from slider 100, both read back as 255; and background colour #fafe48.
        e.function(2); e.color("#000000")
        e.function(3); e.slide(50f); e.back()
        e.function(4, R.id.cl_switch); e.back()
        e.function(5); e.slide(20f); e.sub(R.id.cl_cols); e.slide(10f); e.back()
        e.function(8, R.id.cl_alpha); e.slide(100f); e.back()
        e.function(11); e.color("#fafe48"); e.sub(R.id.cl_alpha); e.slide(100f); e.back()
        val data = e.on { layer.transform() as TextLayerData }
        assertEquals(listOf(Color.BLACK, 10f, true, 20f, 10f, 255, Color.parseColor("#fafe48"), 255),
            listOf(data.textColor, data.strokeWidth, data.isOpenShadow, data.rowSpacing, data.colSpacing, data.underlineAlpha, data.backgroundColor, data.backgroundAlpha))
        // The existing layer is edited through the panel's edit function.
        e.function(1)
        // Passing d makes the wait skip the first dialog and return the new one opened for
        // editing.
        val edit = e.dialog(d)
        assertEquals("Hi(^_^)", e.on { edit.v<EditText>(R.id.et_text).text.toString() })
        e.on { edit.v<EditText>(R.id.et_text).setText("Yo") }
        e.tap(edit.v(R.id.iv_done))
        assertEquals("Yo", e.on { layer.text })
        assertEquals("fonts/DejaVuSansMono-Oblique.ttf", e.on { layer.typefaceData.resourcePath }) // no font picked: it stays
        e.on { it.onBackPressed() }
        // Leaving the panel records the edited layer as a step: undo goes back to the text as first styled.
        e.undo()
        waitFor("undone") { e.on { e.editor.layers.filterIsInstance<TextLayer>().singleOrNull()?.takeIf { it.text == "Hi(^_^)" } } }
        e.redo()
        waitFor("redone") { e.on { e.editor.layers.filterIsInstance<TextLayer>().singleOrNull()?.takeIf { it.text == "Yo" } } }
        val saved = e.export()
        val pixels = IntArray(saved.width * saved.height).also { saved.getPixels(it, 0, saved.width, 0, 0, saved.width, saved.height) }
        // #fafe48 is the background colour set above; finding it shows the styling reached the
        // export.
        assertTrue(pixels.contains(Color.parseColor("#fafe48")))
    }

    @Test
    fun theTextBoxGrowsWithLinesAndSpacingWrapsAtItsWidthAndTurnsVertical() = EditorOn(app, picture()).use { e ->
        val layer = e.on { TextLayer(e.editor).init().also { it.setText("ab\nabcd") } }
        // Draws onto a scratch canvas before copying locationRect, so the box reflects the latest
        // text and spacing.
        fun box() = e.on { layer.draw(Canvas(Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888))); RectF(layer.locationRect) }
        val plain = box()
        e.on { layer.setColsSpacing(10f) }
        assertEquals(plain.width() + 4 * 10f, box().width(), 0.5f) // the longest line's 4 characters
        e.on { layer.setRowSpacing(20f) }
        assertEquals(plain.height() + 2 * 20f, box().height(), 0.5f) // 2 lines
        e.on { layer.setText("ab\nabcd\nab") }
        val line = (plain.height() - 2 * 15f) / 2 // the frame's padding is 15 on each side
        // Three lines: 3 × (line + 20) plus 30 of padding. If plain were 90 high, line would be
        // (90 − 30) / 2 = 30 and the box 3 × 50 + 30 = 180.
        assertEquals(3 * (line + 20f) + 2 * 15f, box().height(), 0.5f)
        // Cutting limitWidth to 60% means "aaaa" no longer fits on one line.
        e.on { layer.setText("aaaa"); layer.limitWidth = layer.limitWidth * 0.6f }
        box()
        assertEquals(2, e.on { layer.lineSize }) // wrapped to two lines of two
        e.on { layer.setStyleVertical(true) }
        box()
        assertEquals(4, e.on { layer.lineSize }) // vertical: a character a line
        // Lines become columns read across. "ab" and "c" give "ac", then "b" padded with a space,
        // then an empty last row.
        assertArrayEquals(arrayOf("ac", "b ", ""), TextUtil.converTextVertical("ab\nc"))
    }

    @Test
    fun theColourWheelKeepsItsHueThroughALayoutAndASecondDragRightAfterTheFirstGoesOn() = EditorOn(app, picture()).use { e ->
        val wheel = e.on { it.findViewById<ColorPickerView>(R.id.color_picker_view) }
        e.on {
            wheel.updateColor(Color.GREEN)
            // Measures and lays out at 300 x 400 after updateColor, to check that layout does not
            // reset the hue pointer.
            wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            wheel.layout(0, 0, 300, 400)
        }
        // The hue bar runs from 360 on the left to 0 over 21..279 px; green's 120 is two thirds along.
        assertEquals(21f + 258f * 2 / 3, ColorPickerView::class.java.getDeclaredField("huePointerX").apply { isAccessible = true }.getFloat(wheel), 1f)
        // Returns dispatchTouchEvent's result. Every event is at y 100, with down and event times
        // 0.
        fun touch(action: Int, x: Float) = e.on { wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0)) }
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        touch(MotionEvent.ACTION_DOWN, 100f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // After down, up and a second down, 400 ms of virtual time pass, and the move must still
        // be handled.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 200f))
    }
}

