/*
 * Edits the selected text layer of the host EditorActivity's EditorView. initView takes the
 * selected TextLayer, wires the activity's top-bar buttons, the mask toggle, an options popup with
 * its seek bar, and a horizontal list of text functions. A tap on a function either changes the
 * layer at once (bold, italic, vertical style, color through the activity's color picker) or adds
 * one of the held sub-fragments into fl_container. switchToHome removes that sub-fragment again
 * and turns the main seek bar back into a scale control. onBackPressed unwinds in a fixed order,
 * closing the mask first, then the open sub-fragment, then returning to the editor home, using the
 * shared mask and currentFragment state.
 */
package com.sysalor.editor.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.adapter.text.TextFunAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.extension.isVisible
import com.sysalor.editor.fragment.textlayer.TextBgColorFragment
import com.sysalor.editor.fragment.textlayer.TextBlendFragment
import com.sysalor.editor.fragment.textlayer.TextConvertFragment
import com.sysalor.editor.fragment.textlayer.TextEditFragment
import com.sysalor.editor.fragment.textlayer.TextShadowFragment
import com.sysalor.editor.fragment.textlayer.TextSpacingFragment
import com.sysalor.editor.fragment.textlayer.TextStrokeFragment
import com.sysalor.editor.fragment.textlayer.TextUnderLineFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.viewmodel.TextViewModel

class EditorTextFragment : BaseFragment() {

    /**
     * Both are cached in initView from the host. If the host is not an EditorActivity they stay
     * null, and every safe call on them below does nothing.
     */
    private var editorView: EditorView? = null
    private var editorActivity: EditorActivity? = null

    /**
     * Set only when the selected layer is a TextLayer. Otherwise initView returns before any
     * listener is wired.
     */
    private var textLayer: TextLayer? = null

    /**
     * The sub-fragment currently added into fl_container, or null while the function list is
     * shown. onBackPressed uses it to choose between closing the sub-fragment and leaving the text
     * screen, and switchToHome uses it to remove the sub-fragment.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * True while the mask fragment is shown. onBackPressed checks it before anything else.
     */
    private var mask = false
    /**
     * Tracks whether the options popup is open. The popup's dismiss listener sets it back to
     * false, so the options bar works as a toggle.
     */
    private var optWindowShowing = false
    private var optWindow: PopupWindow? = null
    /**
     * Chooses which value seek_bar_opt_size edits. The popup rows set 0 for size, 1 for feather, 2
     * for offset and 3 for alpha. The progress listener and the mode listener act on 0, 1 and 3.
     */
    private var optType = 0
    /**
     * Holds the main seek_bar's visibility from the moment the mask opened, so closeMask can
     * restore it.
     */
    private var seekBarVisible = false

    private val viewModel by viewModels<TextViewModel>()

    /**
     * Each sub-fragment is created once with this fragment and reused each time its function is
     * opened. It is added and removed through childFragmentManager.
     */
    private val strokeFragment = TextStrokeFragment()
    private val shadowFragment = TextShadowFragment()
    private val spacingFragment = TextSpacingFragment()
    private val underLineFragment = TextUnderLineFragment()
    private val convertFragment = TextConvertFragment()
    private val blendFragment = TextBlendFragment()
    private val bgColorFragment = TextBgColorFragment()

    /**
     * Reverses the steps of opening the mask. It shows the unselected layers again, hides the mask
     * fragment, and puts seek_bar back to the visibility saved in seekBarVisible. It is called
     * from the mask button and from onBackPressed.
     */
    fun closeMask() {
        editorView?.showUnSelectLayer()
        editorActivity?.hideMaskFragment(getString(R.string.anal_font_3))
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = if (seekBarVisible) View.VISIBLE else View.GONE
        mask = false
    }

    override fun getLayoutId(): Int = R.layout.e_fragment_editor_text

    /**
     * Runs once the view exists. It wires the host activity's views as well as this fragment's
     * list, so it relies on the activity layout holding the top-bar, mask, options and seek bar
     * ids.
     */
    override fun initView(rootView: View) {
        editorActivity = getActivity() as? EditorActivity
        editorView = editorActivity?.editorView
        val selectedLayer = editorView?.selectedLayer
        // With no text layer selected nothing is wired, including the back buttons and the
        // function list.
        if (selectedLayer !is TextLayer) {
            return
        }
        textLayer = selectedLayer
        // Called before the listeners are set. It resets both function states and installs the
        // scale listener on seek_bar. currentFragment is still null here, so nothing is removed.
        switchToHome()

        // Lets the layer ask for the text edit dialog itself. It opens the same dialog as function
        // 1 in the list.
        textLayer?.onTextNeedEditListener = {
            val textEditFragment = TextEditFragment.newInstance(true)
            textEditFragment.show(childFragmentManager, "TextEditDialog")
        }

        // All four top-bar buttons go to onBackPressed, so whichever one is visible unwinds one
        // level.
        editorActivity?.findViewById<ConstraintLayout>(R.id.cl_child_top_bar)?.visibility = View.VISIBLE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.setOnClickListener {
            onBackPressed()
        }

        // Toggles the mask. Opening it hides the unselected layers and the main seek bar, and
        // closeMask undoes both.
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_mask)?.setOnClickListener {
            if (editorView?.touching == true) {
                // 正在触摸屏幕，不允许点击
                return@setOnClickListener
            }

            if (mask) {
                closeMask()
            } else {
                context?.analysis(R.string.anal_font_1)
                editorView?.hideUnSelectLayer()
                editorActivity?.showMaskFragment(getString(R.string.anal_font_2))
                // Saves whether seek_bar was visible before hiding it. If the activity has no
                // seek_bar, true is stored.
                seekBarVisible = if (editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar) != null) editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)!!.isVisible() else true
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                mask = true
            }
        }
        // Layer mode 3 is the mask eraser, mode 4 the mask restore
        editorActivity?.findViewById<ConstraintLayout>(R.id.cl_options)?.setOnClickListener {
            // A second tap while the popup is open dismisses it. Each opening inflates a fresh
            // popup view with new row listeners.
            if (optWindowShowing) {
                optWindow?.dismiss()
            } else {
                var optWindowView = LayoutInflater.from(editorActivity!!).inflate(R.layout.e_window_pop_opt, null)
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_size).setOnClickListener {
                    optType = 0
                    editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_size)
                    if (textLayer?.mode == 3) {
                        // Size is copied to the bar as it is, with no scaling. In modes other than
                        // 3 and 4 the bar is left unchanged.
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = editorView?.maskEraserSize ?: 0f
                    } else if (textLayer?.mode == 4) {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = editorView?.maskRestoreSize ?: 0f
                    }
                    optWindow?.dismiss()
                }
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_feather).setOnClickListener {
                    optType = 1
                    editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_feather)
                    if (textLayer?.mode == 3) {
                        // Feather is shown at 2.5 times its value, so a feather of 20 puts the bar
                        // at 50. The progress listener divides by 2.5 to get back. 20 is used when
                        // editorView is null.
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskEraserFeather ?: 20f) * 2.5f
                    } else if (textLayer?.mode == 4) {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskRestoreFeather ?: 20f) * 2.5f
                    }
                    optWindow?.dismiss()
                }
                val clOffset = optWindowView.findViewById<ConstraintLayout>(R.id.cl_offset)
                clOffset.setOnClickListener {
                    optType = 2
                    editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_offset)
                    optWindow?.dismiss()
                }
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha).setOnClickListener {
                    optType = 3
                    editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_alpha)
                    if (textLayer?.mode == 3) {
                        // Alpha from 0 to 255 is shown as a percent: 255 / 2.55 = 100 and 127.5 /
                        // 2.55 = 50. The progress listener multiplies by 2.55 to get back.
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskEraserAlpha ?: 255f) / 2.55f
                    } else if (textLayer?.mode == 4) {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskRestoreAlpha ?: 255f) / 2.55f
                    }
                    optWindow?.dismiss()
                }
                // The translate, blur, tolerance and offset rows are hidden, so the popup offers
                // only size, feather and alpha.
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility = View.GONE
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility = View.GONE
                optWindowView.findViewById<ConstraintLayout>(R.id.cl_tol).visibility = View.GONE
                clOffset.visibility = View.GONE

                // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size.
                // The popup is then created with exactly that width and height.
                optWindowView.measure(0, 0)
                val mPopupWidth = optWindowView.measuredWidth
                val mPopupHeight = optWindowView.measuredHeight
                optWindow = PopupWindow(optWindowView, mPopupWidth, mPopupHeight)
                // Outside touch, focus and a background drawable together let a tap outside the
                // popup dismiss it. That dismissal fires the listener below, which resets
                // optWindowShowing.
                optWindow?.isOutsideTouchable = true
                optWindow?.isFocusable = true
                optWindow?.setBackgroundDrawable(BitmapDrawable())
                optWindow?.setOnDismissListener {
                    optWindowShowing = false
                }
                editorActivity?.let { ai ->
                    val distanceY = -(optWindowView.measuredHeight + ai.findViewById<ConstraintLayout>(R.id.cl_options).height)
                    optWindow?.showAsDropDown(ai.findViewById<ConstraintLayout>(R.id.cl_options), 0, if (AppUtil.isRtl()) 0 else distanceY, Gravity.CENTER)
                    optWindowShowing = true
                }
            }
        }
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setOnSeekBarChangeListener(object :
            GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set in code, from the popup rows or the mode listener, returns here.
                // Only user drags write back to the editor view.
                if (!fromUser) {
                    return
                }
                val textLayerMode = textLayer?.mode
                when (optType) {
                    0 -> {
                        if (textLayerMode == 3) {
                            editorView?.maskEraserSize = progress.toFloat()
                        } else if (textLayerMode == 4) {
                            editorView?.maskRestoreSize = progress.toFloat()
                        }
                        editorView?.refresh()
                    }
                    1 -> {
                        if (textLayerMode == 3) {
                            // Undoes the 2.5 display scale, so bar 50 gives a feather of 20.
                            editorView?.maskEraserFeather = progress * 1.0f / 2.5f
                        } else if (textLayerMode == 4) {
                            editorView?.maskRestoreFeather = progress * 1.0f / 2.5f
                        }
                        editorView?.refresh()
                    }
                    3 -> {
                        if (textLayerMode == 3) {
                            // Turns the percent back into 0 to 255, so bar 100 gives an alpha of
                            // 255.
                            editorView?.maskEraserAlpha = progress * 2.55f
                        } else if (textLayerMode == 4) {
                            editorView?.maskRestoreAlpha = progress * 2.55f
                        }
                        editorView?.refresh()
                    }
                }

            }

            // isShowMode is on only while the bar is dragged. Each change is followed by refresh
            // so the view redraws in the new mode.
            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                editorView?.isShowMode = true
                editorView?.refresh()
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                editorView?.isShowMode = false
                editorView?.refresh()
            }
        })
        // When the layer switches between eraser (3) and restore (4), the bar is reloaded with the
        // new mode's value for the current optType. It uses the same scaling as the popup rows.
        // Other modes leave the bar alone.
        textLayer?.onModeChangedListener = {
            if (it == 3) {
                when (optType) {
                    0 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = editorView?.maskEraserSize ?: 0f
                    }
                    1 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskEraserFeather ?: 20f) * 2.5f
                    }
                    3 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskEraserAlpha ?: 255f) / 2.55f
                    }
                }
            } else if (it == 4) {
                when (optType) {
                    0 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = editorView?.maskRestoreSize ?: 0f
                    }
                    1 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskRestoreFeather ?: 20f) * 2.5f
                    }
                    3 -> {
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress = (editorView?.maskRestoreAlpha ?: 255f) / 2.55f
                    }
                }
            }
        }

        // The function list scrolls horizontally and is filled from the view model's function
        // list.
        var llm = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = llm
        val adapter = TextFunAdapter(R.layout.e_rv_item_editor_text_fun, viewModel.getFunList())
        // Items 9 (bold) and 10 (italic) are seeded from the layer, so their toggled look matches
        // the text before any tap. With no layer both start false.
        val isBold = textLayer?.isBold ?: false
        val isItalic = textLayer?.isItalic ?: false
        adapter.data.forEach {
            if (it.funType == 9) {
                it.isBold = isBold
            }
            if (it.funType == 10) {
                it.isItalic = isItalic
            }
        }
        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { _, _, position ->
            val textFunBean = adapter.getItem(position)
            // Any function except color (2) closes the color picker. If the picker was showing,
            // the main seek bar it had hidden is shown again.
            if (textFunBean.funType != 2) {
                if (editorActivity?.colorPickerShowing == true) {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.isVisible = true
                }
                editorActivity?.hideColorPicker()
            }
            // Inside this block the receiver is the EditorView, so the plain refresh() calls below
            // redraw the editor view. They do not refresh this fragment.
            editorView?.apply {
                // Both the editor and the layer go back to their default function before
                // branching, so no earlier tool stays active under the new one.
                currFun = EditorView.Fun.DEFAULT
                textLayer?.apply {
                    currFun = TextLayer.Fun.DEFAULT
                }

                // Color keeps its own selection toggle. Every other function clears the list
                // selection.
                if (textFunBean.funType != 2) {
                    adapter.resetSelect()
                }
                when (textFunBean.funType) {
                    // edit text
                    1 -> {
                        val textEditFragment = TextEditFragment.newInstance(true)
                        textEditFragment.show(childFragmentManager, "TextEditDialog")
                    }
                    // text color
                    2 -> {
                        val item = adapter.getItem(position)
                        // Tapping the color item while it is selected deselects it. Otherwise it
                        // becomes the only selected item.
                        if (item.isSelect) {
                            adapter.resetSelect()
                        } else {
                            adapter.singleSelect(
                                position,
                                requireView().findViewById(R.id.recycler_view)
                            )
                        }
                        // The listener is replaced on each tap. A picked color goes to both the
                        // layer and the adapter's color swatch.
                        editorActivity?.colorPickerFragment?.setOnColorChangedListener {
                            textLayer?.setTextColor(it)
                            adapter.setColor(it)
                        }
                        // Toggles the picker. The main seek bar is hidden while the picker is open
                        // and shown again when it closes.
                        if (editorActivity?.colorPickerShowing == true) {
                            editorActivity?.hideColorPicker()
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.isVisible = true
                        } else {
                            editorActivity?.showColorPicker(textLayer?.textColor)
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.isVisible = false
                        }
                    }
                    // Functions 3 to 8 and 11 follow one pattern. They hide the top-bar buttons,
                    // record currentFragment so back and switchToHome can remove it, refresh the
                    // sub-fragment, add it into fl_container, and show the container. Only 3, 4, 8
                    // and 11 also set a layer function.
                    3 -> {
                        textLayer?.currFun = TextLayer.Fun.TEXT_STROKE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        // The main seek bar is hidden while the stroke panel is open. switchToHome
                        // shows it again.
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        currentFragment = strokeFragment
                        strokeFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, strokeFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    4 -> {
                        textLayer?.currFun = TextLayer.Fun.TEXT_SHADOW
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        // Recorded before the add, so a back press removes exactly this fragment.
                        currentFragment = shadowFragment
                        shadowFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, shadowFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    // Spacing sets no layer function, so the layer stays at DEFAULT from the reset
                    // above.
                    5 -> {
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        currentFragment = spacingFragment
                        spacingFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, spacingFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    // Function 6 opens the blend panel and function 7 the convert panel. Neither
                    // changes the layer function.
                    6 -> {
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        currentFragment = blendFragment
                        blendFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, blendFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    7 -> {
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        currentFragment = convertFragment
                        convertFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, convertFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    8 -> {
                        // The underline function is set, and the view is redrawn before the panel
                        // opens.
                        textLayer?.currFun = TextLayer.Fun.TEXT_UNDERLINE
                        refresh()
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                        currentFragment = underLineFragment
                        underLineFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, underLineFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    // Bold toggles the item and copies the new value to the layer.
                    // notifyDataSetChanged redraws the item's state, and refresh redraws the text.
                    9 -> {
                        val item = adapter.getItem(position)
                        item.isBold = !item.isBold
                        adapter.notifyDataSetChanged()
                        textLayer?.isBold = item.isBold
                        refresh()
                    }
                    // Italic works the same way as bold, through the item's isItalic flag.
                    10 -> {
                        val item = adapter.getItem(position)
                        item.isItalic = !item.isItalic
                        adapter.notifyDataSetChanged()
                        textLayer?.isItalic = item.isItalic
                        refresh()
                    }
                    11 -> {
                        // Unlike the other panels, background color keeps the main seek bar
                        // visible while it is open.
                        textLayer?.currFun = TextLayer.Fun.TEXT_BG_COLOR
                        refresh()
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility =
                            View.GONE
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
                        currentFragment = bgColorFragment
                        bgColorFragment.refresh()
                        childFragmentManager.beginTransaction()
                            .add(R.id.fl_container, bgColorFragment, null).commit()
                        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility =
                            View.VISIBLE
                    }
                    // Shows a toast, then opens the template text screen for a result. The result
                    // is handled in onActivityResult with this request code.
                    12 -> {
                        ToastUtil.longBottom(R.string.a202)
                        TemplateTextActivity.startActivityForResult(this@EditorTextFragment, REQUEST_EDIT_TEMPLATE_TEXT_CODE)
                    }
                    // Toggles vertical text. The item's isStyle flag is the source passed to
                    // setStyleVertical.
                    13 -> {
                        val item = adapter.getItem(position)
                        item.isStyle = !item.isStyle
                        adapter.notifyDataSetChanged()
                        textLayer?.setStyleVertical(item.isStyle)
                        refresh()
                    }
                }
            }
        }
        // The adapter is attached only after its items are seeded and its click listener is set.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The color swatch starts with the layer's color, or white when there is no layer.
        adapter.setColor(textLayer?.textColor ?: Color.WHITE)
    }

    companion object {
        /**
         * Must match the code checked in onActivityResult, or the template result is ignored.
         */
        const val REQUEST_EDIT_TEMPLATE_TEXT_CODE = 9991
    }

    /**
     * Acts only on RESULT_OK for the template request. The bitmap is read from BitmapCache, not
     * from the intent, and added as a sticker only if isUseful passes, which guards the non-null
     * assertion.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_EDIT_TEMPLATE_TEXT_CODE) {
            val outputBitmap = BitmapCache.outputBitmap
            if (outputBitmap.isUseful()) {
                editorActivity?.addSticker(outputBitmap!!, resources.getDimension(R.dimen.x472))
            }
        }
    }

    /**
     * Unwinds one level per press: an open mask closes first, then an open sub-fragment, and only
     * from the function list does the editor return to its home.
     */
    override fun onBackPressed() {
        when {
            mask -> {
                closeMask()
            }
            // No sub-fragment is open, so control goes back to the editor home and
            // addItemToEditor(true) is called.
            currentFragment == null -> {
                editorActivity?.switchToEditorHome()
                editorActivity?.addItemToEditor(true)
            }
            else -> {
                // switchToHome removes currentFragment, so currentFragment must be cleared only
                // after that call.
                switchToHome()
                currentFragment = null
            }
        }
    }

    /**
     * Restores the function-list state. It resets both function states, hides the color picker and
     * the top-bar buttons, shows the tutorial button, and makes the main seek bar control text
     * scale.
     */
    fun switchToHome() {
        textLayer?.currFun = TextLayer.Fun.DEFAULT
        editorView?.currFun = EditorView.Fun.DEFAULT
        editorActivity?.hideColorPicker()
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_close)?.visibility = View.GONE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back)?.visibility = View.GONE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_back_2)?.visibility = View.GONE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_done)?.visibility = View.GONE
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_tutorial)?.visibility = View.VISIBLE
        // This replaces any earlier seek_bar listener. There is no fromUser check, so every
        // reported progress goes to scaleTextLayer.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: GreatSeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                textLayer?.scaleTextLayer(progress)
            }
            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

            }
        })

        // Maps scale to bar progress in two pieces. Scales up to 1 map linearly onto 0 to 50 (0.5
        // gives 25). Above 1, each extra 1.0 of scale adds 25 (3.0 gives 100). With no layer, 1.0
        // gives 50.
        val lastScale = textLayer?.lastScale ?: 1.0f
        val progress = if (lastScale <= 1.0f) {
            lastScale * 50.0f
        } else {
            50.0f + ((lastScale - 1.0f) * 25.0f)
        }
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(0F, progress)
        editorActivity?.findViewById<AppCompatImageView>(R.id.iv_child_tutorial)?.setOnClickListener {
            TutorialServiceWrap.showTutorial(parentFragmentManager, "TutorialsText")
        }
        editorView?.currFun = EditorView.Fun.DEFAULT
        // The container is hidden at once, and the sub-fragment is removed with the exit
        // animation.
        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.GONE
        // Null on the first call from initView, and after back from the function list, so nothing
        // is removed then.
        currentFragment?.run {
            this@EditorTextFragment.childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.e_anim_fragment_enter,
                    R.anim.e_anim_fragment_out,
                )
                .remove(this)
                .commit()
        }
    }

    /**
     * Nothing is loaded here. All setup happens in initView.
     */
    override fun loadData() {
    }

    override fun onDestroyView() {
        // Replaces the mode listener with a no-op, so mode changes after this view is gone no
        // longer update the seek bar through this fragment.
        textLayer?.onModeChangedListener = {}
        super.onDestroyView()
    }

}
