package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prirara.retouch.App
import com.prirara.retouch.Host
import com.prirara.retouch.waitFor
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.bean.FontListItemBean
import com.sysalor.editor.bean.TextFunBean
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.fragment.textlayer.TextEditFragment
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.util.TextUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class TextTest {
    private val app: App = ApplicationProvider.getApplicationContext()

    @Before
    fun host() = Host.start(app)

    @After
    fun stop() = StandInServer.stop()

    private fun picture() = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun EditorOn.dialog(old: Fragment? = null): TextEditFragment = waitFor("text dialog") {
        on { a -> a.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is TextEditFragment && it !== old && it.view != null } as TextEditFragment? }
    }
    private fun EditorOn.list(f: Fragment, id: Int): RecyclerView = waitFor("list") { on { f.view?.findViewById<RecyclerView>(id)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } } }
    private fun EditorOn.panel(): EditorTextFragment = waitFor("text panel") { on { it.supportFragmentManager.findFragmentById(R.id.fl_container) as? EditorTextFragment }?.takeIf { it.view != null } }
    /** Taps the function of the text panel, and then [id] of the sub-panel it opens. */
    private fun EditorOn.function(type: Int, id: Int = 0) {
        tapItem<TextFunBean>(panel().v(R.id.recycler_view)) { it.funType == type }
        if (id != 0) sub(id)
    }
    /** Taps [id] of the open sub-panel. */
    private fun EditorOn.sub(id: Int) = panel().let { p -> tap(waitFor("sub-panel") { on { p.childFragmentManager.fragments.lastOrNull()?.view?.findViewById<View>(id) } }) }
    private fun EditorOn.back() = sub(R.id.iv_child_back)
    private fun EditorOn.color(c: String) = tapItem<ColorBean>(on { it.findViewById<View>(R.id.fl_color_picker).findViewById(R.id.recycler_view) }) { it.color == Color.parseColor(c) }
    private fun EditorOn.slide(p: Float) = on { it.findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(p) }

    @Test
    fun theTextBoxGrowsWithLinesAndSpacingWrapsAtItsWidthAndTurnsVertical() = EditorOn(app, picture()).use { e ->
        val layer = e.on { TextLayer(e.editor).init().also { it.setText("ab\nabcd") } }
        fun box() = e.on { layer.draw(Canvas(Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888))); RectF(layer.locationRect) }
        val plain = box()
        e.on { layer.setColsSpacing(10f) }
        assertEquals(plain.width() + 4 * 10f, box().width(), 0.5f) // the longest line's 4 characters
        e.on { layer.setRowSpacing(20f) }
        assertEquals(plain.height() + 2 * 20f, box().height(), 0.5f) // 2 lines
        e.on { layer.setText("ab\nabcd\nab") }
        val line = (plain.height() - 2 * 15f) / 2 // the frame's padding is 15 on each side
        assertEquals(3 * (line + 20f) + 2 * 15f, box().height(), 0.5f)
        e.on { layer.setText("aaaa"); layer.limitWidth = layer.limitWidth * 0.6f }
        box()
        assertEquals(2, e.on { layer.lineSize }) // wrapped to two lines of two
        assertArrayEquals(arrayOf("ac", "b ", ""), TextUtil.converTextVertical("ab\nc"))
    }
}
