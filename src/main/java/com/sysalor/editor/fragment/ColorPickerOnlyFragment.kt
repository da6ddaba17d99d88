/*
 * Shows a color picker panel without a swatch strip, forwarding the picker view's plain and
 * action-tagged color changes to listeners set through the two setters. The drag layout's reported
 * expand state is cached in isExpand. That state drives the handle's visibility and is what
 * updateExpand inverts to toggle the panel. The editor's color-change listener is replaced with an
 * empty lambda, so its colors are discarded.
 */
package com.sysalor.editor.fragment

import android.view.View
import com.sysalor.common.view.dragconslayout.OnExpandListener
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.view.editor.EditorView
import kotlinx.android.synthetic.main.e_fragment_color_picker_only.*

open class ColorPickerOnlyFragment : BaseFragment() {

    var editorView: EditorView? = null

    private var listener: ((color: Int) -> Unit)? = null

    private var actionListener: ((action: Int, color: Int) -> Unit)? = null

    // Changes only when the drag layout reports a new state, not when setExpand is called.
    private var isExpand: Boolean = false

    override fun initView(rootView: View) {
        editorView = bindView()
        dcl_root.setOnExpandListener(object : OnExpandListener {
            override fun onExpand(expand: Boolean) {
                this@ColorPickerOnlyFragment.isExpand = expand
                cl_handle.visibility = if (expand) View.VISIBLE else View.INVISIBLE
            }
        })

        // An empty handler overrides any listener the editor already had.
        editorView?.onColorChangeListener = {
        }

        color_picker_view.onActionColorChangedListener = {
            action, color -> actionListener?.invoke(action, color)
        }
        color_picker_view.onColorChangedListener = {
            listener?.invoke(it)
        }
    }


    override fun loadData() {}

    override fun getLayoutId(): Int = R.layout.e_fragment_color_picker_only

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 绑定子功能View
     */
    open fun bindView(): EditorView? {
        // Only an EditorActivity host supplies an editor; otherwise this returns null.
        return when (activity) {
            is EditorActivity -> (activity as EditorActivity).editorView
            else -> null
        }
    }

    fun setOnColorChangedListener(listener: ((color: Int) -> Unit)?) {
        this.listener = listener
    }

    fun setOnActionColorChangedListener(actionListener: ((action: Int, color: Int) -> Unit)?) {
        this.actionListener = actionListener
    }

    fun setExpand(expand: Boolean) {
        dcl_root.setExpand(expand)
    }

    fun updateExpand() {
        // Toggles from the last reported state. Two calls before the layout reports back both
        // request the same state.
        dcl_root.setExpand(!isExpand)
    }

}
