/*
 * Shows a horizontal list of text functions for the TextLayer selected in the host activity's
 * EditorView. Each tap either changes the layer directly (edit dialog, color, bold, italic) or
 * opens a child panel inside the fl_container frame. initView must find a selected TextLayer;
 * otherwise it returns before the list is built. The activity, editorView and textLayer fields are
 * set once in initView and then read by the click handler and the switch methods. switchToHome
 * closes the panel, the activity's seek bar and the color picker, and the back press calls it.
 */
package com.sysalor.editor.fragment.template.text

import android.graphics.Color
import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.adapter.text.TextFunAdapter
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.children.TTBgColorFragment
import com.sysalor.editor.fragment.template.text.children.TTBlendFragment
import com.sysalor.editor.fragment.template.text.children.TTConvertFragment
import com.sysalor.editor.fragment.template.text.children.TTShadowFragment
import com.sysalor.editor.fragment.template.text.children.TTSpacingFragment
import com.sysalor.editor.fragment.template.text.children.TTStrokeFragment
import com.sysalor.editor.fragment.template.text.children.TTUnderLineFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.viewmodel.TextViewModel
import androidx.fragment.app.FragmentTransaction

class TemplateTextFragment: BaseFragment() {

    /**
     * These stay null if the host is not a TemplateTextActivity, because the safe cast leaves
     * activity null; the later activity and editor calls then do nothing through the safe calls.
     */
    private var editorView: EditorView? = null
    private var activity: TemplateTextActivity? = null
    private var textLayer: TextLayer? = null

    override fun getLayoutId(): Int = R.layout.e_fragment_editor_text

    private val viewModel by viewModels<TextViewModel>()

    /**
     * Each child panel is created once with this fragment and reused, so every switch puts the
     * same instance back into the container.
     */
    private val strokeFragment = TTStrokeFragment()
    private val shadowFragment = TTShadowFragment()
    private val spacingFragment = TTSpacingFragment()
    private val blendFragment = TTBlendFragment()
    private val underLineFragment = TTUnderLineFragment()
    private val convertFragment = TTConvertFragment()
    private val bgColorFragment = TTBgColorFragment()

    private var currentFragment: BaseFragment? = null

    override fun initView(rootView: View) {
        activity = getActivity() as? TemplateTextActivity
        editorView = activity?.editorView

        // A null selection or a non-text layer fails this check, so no list, adapter or edit
        // listener is set up.
        val editText = editorView?.selectedLayer
        if (editText !is TextLayer) {
            return
        }
        textLayer = editText

        // Starts from the collapsed state, with the container, seek bar and color picker all
        // hidden.
        switchToHome()

        // When the layer invokes this listener, it opens the same edit dialog, with the same tag,
        // as function type 1 below.
        textLayer?.onTextNeedEditListener = {
            val fragment = TemplateTextEditFragment.newInstance(true)
            fragment.show(childFragmentManager, "TextTemplateEditFragment")
        }

        // The layout manager is attached here, and the adapter is attached only at the end of
        // initView, after its data and click listener are ready.
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
        // function types 12 and 13 are not offered in this list
        val adapter = TextFunAdapter(
            R.layout.e_rv_item_editor_text_fun, viewModel.getFunList().filter {
                it.funType != 12 && it.funType != 13
            }.toMutableList()
        )
        // Seeds the bold and italic items from the layer, so the first toggle flips the layer's
        // current state and not a default.
        val isBold = textLayer?.isBold ?: false
        val isItalic =  textLayer?.isItalic ?: false
        adapter.data.forEach {
            if (it.funType == 9) {
                it.isBold = isBold
            }
            if (it.funType == 10) {
                it.isItalic = isItalic
            }
        }
        // Rebinds every item, because the loop above may have changed any bold or italic flag.
        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { _, _, position ->
            val textFunBean = adapter.getItem(position)
            // Every function except type 2 closes the color picker here; type 2 toggles the picker
            // itself below.
            if (textFunBean.funType != 2) {
                activity?.hideColorPicker()
            }
            // Each tap first clears both the editor's and the layer's function to DEFAULT, so only
            // types 3, 4, 8 and 11 leave a layer mode set. The selection is cleared for every type
            // except the color item.
            editorView?.run {
                currFun = EditorView.Fun.DEFAULT
                textLayer?.currFun = TextLayer.Fun.DEFAULT
                if (textFunBean.funType != 2) {
                    adapter.resetSelect()
                }
                when (textFunBean.funType) {
                    // edit the text
                    1 -> {
                        val fragment = TemplateTextEditFragment.newInstance(true)
                        fragment.show(childFragmentManager, "TextTemplateEditFragment")
                    }
                    // text color
                    2 -> {
                        // Tapping the selected color item again deselects it; otherwise it becomes
                        // the only selected item.
                        if (textFunBean.isSelect) {
                            adapter.resetSelect()
                        } else {
                            adapter.singleSelect(position, requireView().findViewById<RecyclerView>(R.id.recycler_view))
                        }

                        // The listener is set again on each tap. Every picked color goes both to
                        // the layer and to the adapter, so the item's swatch matches the text.
                        activity?.colorPickerFragment?.setOnColorChangedListener {
                            textLayer?.setTextColor(it)
                            adapter.setColor(it)
                        }
                        // The picker and the seek bar take turns. If the picker is open, it is
                        // hidden and the seek bar shown; otherwise the picker opens on the layer's
                        // current color and the seek bar is hidden.
                        if (activity?.colorPickerShowing == true) {
                            activity?.hideColorPicker()
                            activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
                                this.isVisible = true
                            }
                        } else {
                            activity?.showColorPicker(textLayer?.textColor)
                            activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
                                this.isVisible = false
                            }
                        }
                    }
                    // Stroke and shadow set a layer mode before their panel opens, while types 5,
                    // 6 and 7 open a panel and leave the mode at DEFAULT.
                    3 -> {
                        textLayer?.currFun = TextLayer.Fun.TEXT_STROKE
                        switchToStroke()
                    }
                    4 -> {
                        textLayer?.currFun = TextLayer.Fun.TEXT_SHADOW
                        switchToShadow()
                    }
                    5 -> {
                        switchToSpacing()
                    }
                    6 -> {
                        switchToBlend()
                    }
                    7 -> {
                        switchToConvert()
                    }
                    8 -> {
                        // Underline and background color also redraw the editor right after the
                        // mode changes, before the panel appears.
                        textLayer?.currFun = TextLayer.Fun.TEXT_UNDERLINE
                        editorView?.refresh()
                        switchToUnderLine()
                    }
                    // toggle bold
                    9 -> {
                        // Flips the item's flag and copies it to the layer: an item with isBold
                        // false gives newSt true, so the icon and the layer both become bold, and
                        // the editor redraws.
                        val newSt = !textFunBean.isBold
                        textFunBean.isBold = newSt
                        adapter.notifyDataSetChanged()
                        textLayer?.isBold = newSt
                        editorView?.refresh()
                    }
                    // toggle italic
                    10 -> {
                        val newSt = !textFunBean.isItalic
                        textFunBean.isItalic = newSt
                        adapter.notifyDataSetChanged()
                        textLayer?.isItalic = newSt
                        editorView?.refresh()
                    }
                    11 -> {
                        textLayer?.currFun = TextLayer.Fun.TEXT_BG_COLOR
                        editorView?.refresh()
                        switchToBgColor()
                    }
                    else -> {

                    }
                }
            }
        }
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        // The initial swatch comes from the layer's color, and white is used when the layer is
        // null.
        adapter.setColor(textLayer?.textColor ?: Color.WHITE)
    }

    override fun loadData() {

    }

    /**
     * Returns to the plain function list. Any child panel stays attached but hidden, because only
     * the container's visibility changes.
     */
    fun switchToHome() {
        view?.findViewById<FrameLayout>(R.id.fl_container)?.run {
            this.isVisible = false
        }
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        activity?.hideColorPicker()
    }

    /**
     * Every switch method follows the same steps: set the seek bar, record the panel, call its
     * refresh, replace the container content, then show the container.
     */
    private fun switchToStroke() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = strokeFragment
        strokeFragment.refresh()
        // The replace uses no tag and no back stack, and commit only schedules it. The new panel
        // therefore attaches later, while the container becomes visible at once.
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, strokeFragment, null)
        transaction.commit()

        // requireView throws if this fragment's view is gone, unlike the safe view lookups in
        // switchToHome.
        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    private fun switchToShadow() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = shadowFragment
        shadowFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, shadowFragment, null)
        transaction.commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    private fun switchToSpacing() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = spacingFragment
        spacingFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, spacingFragment, null)
        transaction.commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    private fun switchToBlend() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = blendFragment
        blendFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, blendFragment, null)
        transaction.commit()
        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    private fun switchToUnderLine() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = underLineFragment
        underLineFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, underLineFragment, null)
        transaction.commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    private fun switchToConvert() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.GONE
        }
        currentFragment = convertFragment
        convertFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, convertFragment, null)
        transaction.commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    /**
     * This is the only panel that shows the activity's seek bar; every other switch hides it.
     */
    private fun switchToBgColor() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.run {
            visibility = View.VISIBLE
        }
        currentFragment = bgColorFragment
        bgColorFragment.refresh()
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, bgColorFragment, null)
        transaction.commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }

    /**
     * Back only collapses to the function list. It does not pop the child fragments, because none
     * were added to a back stack.
     */
    override fun onBackPressed() {
        switchToHome()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
