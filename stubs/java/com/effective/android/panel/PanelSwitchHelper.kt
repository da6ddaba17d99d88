// Stand-in for PanelSwitchHelper (com.effective.android.panel): switches between the soft keyboard and the PanelViews of a fragment's layout.
package com.effective.android.panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView

class PanelSwitchHelper private constructor(private val builder: Builder) {

    private val panels = ArrayList<PanelView>()

    private fun bind(root: View, showKeyboard: Boolean) {
        collect(root)
        for (panel in panels) {
            panel.visibility = View.GONE
            root.findViewById<View>(panel.triggerViewId)?.setOnClickListener { trigger ->
                builder.viewClick?.before?.invoke(trigger)
                if (panel.visibility == View.VISIBLE) showNone(root) else showPanel(root, panel)
            }
        }
        findEditText(root)?.let { editText ->
            editText.setOnFocusChangeListener { view, hasFocus ->
                builder.focusChange?.invoke(view, hasFocus)
                if (hasFocus) showKeyboard(editText)
            }
            editText.setOnClickListener { showKeyboard(editText) }
            if (showKeyboard) editText.requestFocus()
        }
    }

    private fun collect(view: View) {
        if (view is PanelView) panels.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }

    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun showPanel(root: View, panel: PanelView) {
        hideKeyboard(root)
        panels.forEach { it.visibility = if (it === panel) View.VISIBLE else View.GONE }
        builder.panelChange?.panel?.invoke(panel)
    }

    private fun showNone(root: View) {
        hideKeyboard(root)
        panels.forEach { it.visibility = View.GONE }
        builder.panelChange?.none?.invoke()
    }

    private fun showKeyboard(editText: EditText) {
        panels.forEach { it.visibility = View.GONE }
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, 0)
        // The keyboard height is always reported as 0 here, whereas the library reports the
        // measured height of the keyboard.
        builder.keyboardState?.change?.invoke(true, 0)
        builder.panelChange?.keyboard?.invoke()
    }

    private fun hideKeyboard(root: View) {
        (root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(root.windowToken, 0)
        builder.keyboardState?.change?.invoke(false, 0)
    }

    class Builder(private val fragment: Fragment) {
        internal var keyboardState: KeyboardStateListener? = null
        internal var focusChange: ((View?, Boolean) -> Unit)? = null
        internal var viewClick: ViewClickListener? = null
        internal var panelChange: PanelChangeListener? = null

        fun addKeyboardStateListener(block: KeyboardStateListener.() -> Unit) = apply { keyboardState = KeyboardStateListener().apply(block) }
        fun addEditTextFocusChangeListener(block: FocusChangeListener.() -> Unit) = apply {
            val listener = FocusChangeListener().apply(block)
            focusChange = { view, hasFocus -> listener.focus?.invoke(view, hasFocus) }
        }
        fun addViewClickListener(block: ViewClickListener.() -> Unit) = apply { viewClick = ViewClickListener().apply(block) }
        fun addPanelChangeListener(block: PanelChangeListener.() -> Unit) = apply { panelChange = PanelChangeListener().apply(block) }
        /**
         * The block runs but the measurer is dropped, so content is never scrolled; the library
         * uses it to move content out of the way of the panel.
         */
        fun addContentScrollMeasurer(block: ContentScrollMeasurer.() -> Unit) = apply { ContentScrollMeasurer().apply(block) }
        /**
         * The flag is ignored here, whereas the library turns on its debug logging with it.
         */
        fun logTrack(log: Boolean) = this

        fun build(showKeyboard: Boolean = false): PanelSwitchHelper =
            PanelSwitchHelper(this).also { helper -> fragment.view?.let { helper.bind(it, showKeyboard) } }
    }

    class KeyboardStateListener {
        internal var change: ((Boolean, Int) -> Unit)? = null
        fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) { change = block }
    }

    class FocusChangeListener {
        internal var focus: ((View?, Boolean) -> Unit)? = null
    }

    class ViewClickListener {
        internal var before: ((View?) -> Unit)? = null
    }

    class PanelChangeListener {
        internal var keyboard: (() -> Unit)? = null
        internal var none: (() -> Unit)? = null
        internal var panel: ((IPanelView?) -> Unit)? = null
        fun onKeyboard(block: () -> Unit) { keyboard = block }
        fun onNone(block: () -> Unit) { none = block }
        fun onPanel(block: (panel: IPanelView?) -> Unit) { panel = block }
        /**
         * The block is ignored, so panel size changes are never reported here as they are by the
         * library.
         */
        fun onPanelSizeChange(block: (panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {}
    }

    class ContentScrollMeasurer {
        fun getScrollDistance(block: (defaultDistance: Int) -> Int) {}
        fun getScrollViewId(block: () -> Int) {}
    }
}
