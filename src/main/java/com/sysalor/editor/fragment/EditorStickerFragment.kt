/*
 * Drives the editing panel for the sticker layer selected in the host EditorActivity's EditorView.
 * initView first checks the selected layer and leaves for the editor home if it is not a
 * StickerLayer. Otherwise it wires the activity's top-bar buttons, the mask toggle, the options
 * popup, the option seek bar and a horizontal list of sticker functions. Two pieces of state
 * together pick which EditorView brush value the option seek bar edits and shows: optType, chosen
 * in the popup, and the layer's mode. Back presses unwind in order: the sticker dialog, then the
 * mask, then the child blend fragment, then the panel itself.
 */
package com.sysalor.editor.fragment

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.sticker.StickerFunAdapter
import com.sysalor.editor.extension.isVisible
import com.sysalor.editor.fragment.sticker.EditorStickerDialogFragment
import com.sysalor.editor.fragment.stickerlayer.StickerBlendFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.viewmodel.sticker.StickerViewModel

class EditorStickerFragment : BaseFragment() {
    /**
     * Every use goes through a safe call, so if the host is not an EditorActivity these calls
     * simply do nothing.
     */
    private var editorActivity: EditorActivity? = null

    private var editorView: EditorView? = null

    /**
     * Assigned only in initView, and only when the selected layer is a StickerLayer; it stays null
     * otherwise.
     */
    private var stickerLayer: StickerLayer? = null

    private val viewModel: StickerViewModel by viewModels()

    /**
     * Child fragment shown in fl_container; blendFragment is the only value assigned here. Null
     * means the panel's home state, which onBackPressed uses to decide whether to leave the panel
     * entirely.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Index of the last clicked function item; the click listener overwrites it through
     * this.position because its lambda parameter has the same name.
     */
    private var position: Int = 0

    /**
     * True from switchToMask until hideMask; it makes iv_mask act as a toggle and lets back close
     * the mask first.
     */
    private var maskShowing = false

    /**
     * Cleared by the popup's dismiss listener, so it stays correct however the popup closes:
     * outside touch, an option click or closeOptWindow.
     */
    private var optWindowOpen = false
    private var optWindow: PopupWindow? = null

    /**
     * Selected popup option, matching the icons set in openOptWindow: 0 size, 1 feather, 2 offset,
     * 3 alpha. The seek bar handlers have no branch for 2.
     */
    private var optType = 0

    /**
     * Visibility of the main seek_bar saved by switchToMask, so hideMask can put it back as it
     * was.
     */
    private var seekBarVisible = false

    override fun getLayoutId() = R.layout.e_fragment_editor_sticker

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView

        // A non-sticker layer makes the method return before any listener is wired, which leaves
        // stickerLayer null.
        val layer = editorView?.selectedLayer
        if (layer !is StickerLayer) {
            switchToEditorHome()
            return
        }
        stickerLayer = layer

        // Resets the top bar and hides the child container before the listeners below are
        // attached.
        switchToHome()

        editorActivity?.findViewById<ConstraintLayout>(R.id.cl_child_top_bar)?.visibility = View.VISIBLE

        editorActivity?.findViewById<ImageView>(R.id.iv_child_back)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<ImageView>(R.id.iv_child_back_2)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<ImageView>(R.id.iv_child_done)?.setOnClickListener {
            onBackPressed()
        }
        editorActivity?.findViewById<ImageView>(R.id.iv_child_close)?.setOnClickListener {
            onBackPressed()
        }

        editorActivity?.findViewById<ImageView>(R.id.iv_mask)?.setOnClickListener {
            // Taps are ignored while a finger is on the editor view, so the mask is not toggled in
            // the middle of a stroke.
            if (editorView?.touching == true) {
                return@setOnClickListener
            }
            if (maskShowing) {
                hideMask()
            } else {
                context?.analysis(R.string.anal_sticker_1)
                switchToMask()
            }
        }

        editorActivity?.findViewById<ConstraintLayout>(R.id.cl_options)?.setOnClickListener {
            if (optWindowOpen) {
                closeOptWindow()
            } else {
                openOptWindow()
            }
        }

        // layer mode 3: mask eraser, mode 4: mask restore
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setOnSeekBarChangeListener(
            object : GreatSeekBar.OnSeekBarChangeListener {
                // Maps progress onto the brush selected by optType and layer mode. Size is used as
                // is. Feather is progress / 2.5, so 50 gives 20. Alpha is progress * 2.55, so 100
                // gives 255.
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress set from code, by the mode listener or by the popup, is not written
                    // back into the editor view.
                    if (!fromUser) {
                        return
                    }
                    val mode = stickerLayer?.mode
                    // With optType 2, or with a mode other than 3 or 4, the drag changes nothing;
                    // only the refresh call runs when a matching optType branch is taken.
                    when (optType) {
                        0 -> {
                            when (mode) {
                                3 -> {
                                    editorView?.maskEraserSize = progress.toFloat()
                                }
                                4 -> {
                                    editorView?.maskRestoreSize = progress.toFloat()
                                }
                            }
                            editorView?.refresh()
                        }
                        1 -> {
                            when (mode) {
                                3 -> {
                                    editorView?.maskEraserFeather = progress / 2.5f
                                }
                                4 -> {
                                    editorView?.maskRestoreFeather = progress / 2.5f
                                }
                            }
                            editorView?.refresh()
                        }
                        3 -> {
                            when (mode) {
                                3 -> {
                                    editorView?.maskEraserAlpha = progress * 2.55f
                                }
                                4 -> {
                                    editorView?.maskRestoreAlpha = progress * 2.55f
                                }
                            }
                            editorView?.refresh()
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                    // isShowMode is true only while the thumb is held; each change is followed by
                    // a refresh so the view redraws with it.
                    editorView?.isShowMode = true
                    editorView?.refresh()
                }

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                    editorView?.isShowMode = false
                    editorView?.refresh()
                }

            }
        )
        // When the layer switches between eraser and restore, the seek bar is reloaded with the
        // new brush's value, using the inverse of the drag mapping. A feather of 20 shows 50 and
        // an alpha of 255 shows 100; those are also the fallbacks when editorView is null, and
        // size falls back to 0.
        stickerLayer?.onModeChangedListener = {
            when (it) {
                3 -> {
                    when (optType) {
                        0 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                editorView?.maskEraserSize ?: 0f
                        }
                        1 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                (editorView?.maskEraserFeather ?: 20f) * 2.5f
                        }
                        3 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                ((editorView?.maskEraserAlpha ?: 255f) / 2.55f)
                        }
                    }
                }
                4 -> {
                    when (optType) {
                        0 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                editorView?.maskRestoreSize ?: 0f
                        }
                        1 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                (editorView?.maskRestoreFeather ?: 20f) * 2.5f
                        }
                        3 -> {
                            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                                ((editorView?.maskRestoreAlpha ?: 255f) / 2.55f)
                        }
                    }
                }
            }
        }

        // Horizontal list of sticker functions; the items come from the view model, and each
        // item's itemType picks the action.
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rootView.findViewById<RecyclerView>(R.id.recycler_view).let {
            it.layoutManager = manager

            val funAdapter = StickerFunAdapter(R.layout.e_rv_item_sticker_fun, viewModel.getFunList())
            funAdapter.setOnItemClickListener { _, _, position ->
                if (editorView?.touching == true) {
                    return@setOnItemClickListener
                }
                val data = funAdapter.getItem(position)
                val itemType = data.itemType
                this.position = position

                // The color picker stays open only for the blend item (type 2), which may use it.
                if (itemType != 2) {
                    editorActivity?.hideColorPicker()
                }

                // Both function states are reset before branching, so perspective editing ends
                // unless item 3 is picked again.
                editorView?.currFun = EditorView.Fun.DEFAULT

                stickerLayer?.currFun = StickerLayer.Fun.DEFAULT
                when (itemType) {
                    // 添加新贴纸
                    1 -> {
                        funAdapter.unSelectAll()
                        switchToSticker()
                    }
                    // 贴纸合成混合模式
                    2 -> {
                        funAdapter.unSelectAll()
                        switchToBlend()
                    }
                    // 贴纸透视功能
                    3 -> {
                        // Only perspective keeps a selection highlight. The other items are
                        // one-shot actions or open other UI, so they clear the selection.
                        funAdapter.singleSelect(position, rootView.findViewById<RecyclerView>(R.id.recycler_view))
                        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE

                        editorView?.currFun = EditorView.Fun.PERSPECTIVE
                        stickerLayer?.currFun = StickerLayer.Fun.STICKER_PERSPECTIVE

                        // In perspective mode the layer draws its quadrilateral handles instead of
                        // its location frame.
                        stickerLayer?.isShowLocation = false
                        stickerLayer?.isShowQuadrilateral = true

                        editorView?.refresh()
                    }
                    // 水平镜像
                    4 -> {
                        funAdapter.unSelectAll()
                        // A scale of -1 on x mirrors the sticker horizontally; the next case uses
                        // -1 on y to mirror it vertically.
                        stickerLayer?.flip(-1f, 1f)
                    }
                    // 垂直镜像
                    5 -> {
                        funAdapter.unSelectAll()
                        stickerLayer?.flip(1f, -1f)
                    }
                    // 旋转90度
                    6 -> {
                        funAdapter.unSelectAll()
                        stickerLayer?.rotate(90f)
                    }
                }
            }

            it.adapter = funAdapter

        }
    }

    private fun switchToMask() {
        // Other layers are hidden while masking. The seek_bar's visibility is saved before it is
        // hidden, because hideMask restores it from seekBarVisible.
        editorView?.hideUnSelectLayer()
        editorActivity?.showMaskFragment(getString(R.string.anal_sticker_2))
        seekBarVisible = editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.isVisible ?: false
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
        maskShowing = true
    }

    fun hideMask() {
        // Reverses switchToMask: shows the other layers again, hides the mask fragment and
        // restores the saved seek_bar visibility.
        editorView?.showUnSelectLayer()
        editorActivity?.hideMaskFragment(getString(R.string.anal_sticker_3))
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility =
            if (seekBarVisible) View.VISIBLE else View.GONE
        maskShowing = false
    }

    private fun switchToSticker() {
        // Shown under the tag "stickerDialog" so onBackPressed can find it and dismiss it. A
        // picked bitmap is handed to the activity as a new sticker.
        val stickerDialog = EditorStickerDialogFragment.newInstance()

        stickerDialog.addStickerListener { bitmap ->
            editorActivity?.addSticker(bitmap)
        }
        stickerDialog.show(parentFragmentManager, "stickerDialog")
    }

    private fun switchToBlend() {
        // The blend fragment takes over the top bar, so the activity's close, back and done
        // buttons are hidden first.
        editorActivity?.findViewById<ImageView>(R.id.iv_child_close)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_back)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_back_2)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_done)?.visibility = View.GONE

        // currentFragment must be set so that back returns home and removes the fragment. refresh
        // runs on the reused instance before it is attached again.
        currentFragment = blendFragment
        blendFragment.refresh()

        childFragmentManager.beginTransaction().replace(R.id.fl_container, blendFragment, null).commit()

        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.VISIBLE
    }


    private fun openOptWindow() {
        // The popup is built again on every open. The offset, transparency, blur and tolerance
        // rows are hidden, which leaves size, feather and alpha.
        val rootView = LayoutInflater.from(editorActivity).inflate(R.layout.e_window_pop_opt, null, false)
        rootView.findViewById<ConstraintLayout>(R.id.cl_size).setOnClickListener {
            optType = 0
            editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
                ?.setImageResource(R.drawable.e_ic_pop_size)
            // Picking an option also loads that brush's current value into the seek bar, converted
            // the same way as in onModeChangedListener.
            when (stickerLayer?.mode) {
                3 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        editorView?.maskEraserSize ?: 0f
                }
                4 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        editorView?.maskRestoreSize ?: 0f
                }
            }
            optWindow?.dismiss()
        }
        rootView.findViewById<ConstraintLayout>(R.id.cl_feather).setOnClickListener {
            optType = 1
            editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
                ?.setImageResource(R.drawable.e_ic_pop_feather)
            when (stickerLayer?.mode) {
                3 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        (editorView?.maskEraserFeather ?: 20f) * 2.5f
                }
                4 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        (editorView?.maskRestoreFeather ?: 20f) * 2.5f
                }
            }
            optWindow?.dismiss()
        }
        rootView.findViewById<ConstraintLayout>(R.id.cl_offset).let {
            it.setOnClickListener {
                optType = 2
                editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
                    ?.setImageResource(R.drawable.e_ic_pop_offset)
                optWindow?.dismiss()
            }
            it.visibility = View.GONE
        }
        rootView.findViewById<ConstraintLayout>(R.id.cl_alpha).setOnClickListener {
            optType = 3
            editorActivity?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
                ?.setImageResource(R.drawable.e_ic_pop_alpha)
            when (stickerLayer?.mode) {
                3 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        ((editorView?.maskEraserAlpha ?: 255f) / 2.55f)
                }
                4 -> {
                    editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.progress =
                        ((editorView?.maskRestoreAlpha ?: 255f) / 2.55f)
                }
            }
            optWindow?.dismiss()
        }
        rootView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(R.id.cl_tol).visibility = View.GONE

        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the popup gets the layout's
        // natural size.
        rootView.measure(0, 0)
        val width = rootView.measuredWidth
        val height = rootView.measuredHeight

        optWindow = PopupWindow(rootView, width, height)
        optWindow?.isOutsideTouchable = true
        optWindow?.isFocusable = true
        // A background drawable is set so that outside touches can dismiss the popup.
        optWindow?.setBackgroundDrawable(BitmapDrawable())
        optWindow?.setOnDismissListener {
            optWindowOpen = false
        }

        editorActivity?.let {
            // showAsDropDown places the popup below cl_options. Moving it up by the popup height
            // plus the anchor height puts it just above the anchor; in RTL the offset is 0, so it
            // stays below.
            var offsetY = -(rootView.measuredHeight + it.findViewById<ConstraintLayout>(R.id.cl_options).height)
            if (AppUtil.isRtl()) {
                offsetY = 0
            }

            optWindow?.showAsDropDown(it.findViewById<ConstraintLayout>(R.id.cl_options), 0, offsetY, Gravity.CENTER)
            optWindowOpen = true
        }
    }

    private fun closeOptWindow() {
        optWindow?.dismiss()
    }

    /**
     * Created once per panel instance and reused by every switchToBlend call.
     */
    val blendFragment = StickerBlendFragment()

    override fun loadData() {
    }

    /**
     * Returns the panel to its plain state by clearing the layer function, the color picker, the
     * top-bar buttons and the child container. It then removes the current child fragment with an
     * animation, but leaves currentFragment set; onBackPressed clears it.
     */
    fun switchToHome() {
        stickerLayer?.currFun = StickerLayer.Fun.DEFAULT
        editorActivity?.hideColorPicker()
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_close)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_back)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_back_2)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_done)?.visibility = View.GONE
        editorActivity?.findViewById<ImageView>(R.id.iv_child_tutorial)?.visibility = View.GONE
        editorView?.currFun = EditorView.Fun.DEFAULT
        requireView().findViewById<FrameLayout>(R.id.fl_container).visibility = View.GONE

        try {
            if (currentFragment is EditorStickerFragment) {
                return
            }
            currentFragment?.let {
                childFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.e_anim_fragment_enter, R.anim.e_anim_fragment_out)
                    .remove(it)
                    .commit()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Leaves the sticker panel through the activity. It is used both when no sticker layer is
     * selected and when back is pressed with no child fragment open.
     */
    fun switchToEditorHome() {
        editorActivity?.switchToEditorHome()

        editorActivity?.addItemToEditor(true)
    }

    /**
     * Each press undoes only the topmost open piece of UI: the sticker dialog, then the mask, then
     * the blend fragment, and finally the panel itself.
     */
    override fun onBackPressed() {
        val stickerDialog = parentFragmentManager.findFragmentByTag("stickerDialog")
        if (stickerDialog != null && (stickerDialog as DialogFragment).isVisible) {
            stickerDialog.dismiss()
            return
        }

        if (maskShowing) {
            hideMask()
            return
        }

        if (currentFragment == null) {
            switchToEditorHome()
        } else {
            switchToHome()
            currentFragment = null
        }
    }

    override fun onDestroyView() {
        // Replaced with an empty lambda so the layer stops looking up this fragment's seek bar
        // after the view is gone.
        stickerLayer?.onModeChangedListener = {}
        super.onDestroyView()
    }
}
