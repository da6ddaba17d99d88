/*
 * Shows a full-screen dialog where the user types a text and styles it with a typeface, color,
 * shadow and letter spacing, then returns every choice through onCustomTextChanged when the done
 * icon is tapped. The color, shadow and spacing child fragments are created lazily and placed into
 * their containers at the end of initView. Each one writes into this dialog's private style fields
 * and also applies the change to et_text, so the field shows a live preview. Three tab icons
 * choose which container is visible and reopen the soft keyboard. PanelSwitchHelper, built once in
 * onActivityCreated, drives the typeface panel and clears the other tabs when it opens.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.effective.android.panel.view.panel.PanelView
import com.sysalor.common.util.KeyboardUtil
import com.sysalor.editor.R
import com.sysalor.editor.dialog.BaseDialogFragment
import com.sysalor.editor.fragment.textlayer.TextTypefaceFragment
import com.effective.android.panel.PanelSwitchHelper
import kotlinx.android.synthetic.main.e_dialog_graffiti_custom_text.*

class GraffitiCustomTextFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "GraffitiCustomTextDialog"

        fun newInstance() = GraffitiCustomTextFragment()
    }

    // Defaults to a no-op and is called once, from the done icon, with the current style fields.
    // letterSpacing here is the stored, scaled value, not the value shown on et_text.
    var onCustomTextChanged: (text: String, textColor: Int, typeface: Typeface,
                              shadowRadius: Float, shadowDx: Int, shadowDy: Int, shadowColor: Int, letterSpacing: Float) -> Unit = { _, _, _, _, _, _, _, _ -> }

    private val textTypeFaceFragment by lazy {
        GrafiitiTextTypefaceFragment.newInstance()
    }

    private val textShadowFragment: GraffitiTextShadowFragment by lazy {
        GraffitiTextShadowFragment.newInstance().apply {
            // When the shadow is disabled, only the color drops to 0 (fully transparent), while
            // radius and offsets are still stored. For example, a radius of 20 gives 5, and 3
            // gives 0.75, which is raised to 1.
            onShadowChanged = { isEnabled, color, dx, dy, radius ->
                val shadowColor = if (isEnabled) color else 0
                // the slider value is scaled down to a blur radius of at least 1
                var shadowRadius = radius / 4
                if (shadowRadius <= 1f) {
                    shadowRadius = 1f
                }
                this@GraffitiCustomTextFragment.shadowColor = shadowColor
                this@GraffitiCustomTextFragment.shadowRadius = shadowRadius
                this@GraffitiCustomTextFragment.shadowDx = dx
                this@GraffitiCustomTextFragment.shadowDy = dy
                this@GraffitiCustomTextFragment.et_text?.setShadowLayer(shadowRadius, dx.toFloat(), dy.toFloat(), shadowColor)
            }

            // A click that reports true hides the keyboard 500 ms later, posted on et_text.
            // Because et_text is reached with a safe call, nothing is posted once the view is
            // gone.
            onPannelClickListener = {
                if (it) {
                    val activity = activity
                    if (activity != null) {
                        this@GraffitiCustomTextFragment.et_text?.let { editText ->
                            editText.postDelayed({
                                this@GraffitiCustomTextFragment.keyboardUtil.hideSoftKeyboard(activity, editText)
                            }, 500L)
                        }
                    }
                }
            }
        }
    }

    private val textSpaceFragment: GraffitiTextSpaceFragment by lazy {
        GraffitiTextSpaceFragment.newInstance().apply {
            // The preview gets the raw value, but the reported field stores it times 50. For
            // example, 0.2 shows as 0.2 on et_text and is reported as 10.
            onSpaceChanged = {
                this@GraffitiCustomTextFragment.letterSpacing = it * 50
                this@GraffitiCustomTextFragment.et_text?.letterSpacing = it
            }
        }
    }

    // Stays null until onActivityCreated builds it, and the null check there keeps it from being
    // built twice.
    private var helper: PanelSwitchHelper? = null
    // One instance is shared by the tab clicks, the panel click listeners and the
    // keyboard-visibility listener.
    private val keyboardUtil by lazy { KeyboardUtil() }
    // These initial values are reported unchanged if the user never touches a panel. The shadow
    // color starts transparent, so no shadow shows despite the radius of 15.
    private var textColor = Color.WHITE
    private var typeface: Typeface = Typeface.DEFAULT
    private var shadowRadius = 15f
    private var shadowDx = 0
    private var shadowDy = 0
    private var shadowColor = Color.TRANSPARENT
    private var letterSpacing = 0f
    override fun getLayoutId() = R.layout.e_dialog_graffiti_custom_text

    private val textColorFragment by lazy {
        GraffitiTextColorFragment().apply {
            // A chosen color is applied to the text, the hint and the color tab's icon tint, so
            // hint text that is submitted as a fallback previews in that color too.
            setOnColorChangedListener {
                this@GraffitiCustomTextFragment.textColor = it
                this@GraffitiCustomTextFragment.et_text?.apply {
                    setTextColor(it)
                    setHintTextColor(it)
                    this@GraffitiCustomTextFragment.iv_text_color?.setTintColor(it)
                }
            }

            onPannelClickListener = {
                if (it) {
                    val activity = activity
                    if (activity != null) {
                        this@GraffitiCustomTextFragment.et_text?.let { editText ->
                            editText.postDelayed({
                                this@GraffitiCustomTextFragment.keyboardUtil.hideSoftKeyboard(activity, editText)
                            }, 500L)
                        }
                    }
                }
            }
        }
    }

    override fun initView(rootView: View) {
        // With resize mode, the dialog window shrinks above the soft keyboard instead of being
        // covered by it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        et_text.hint = getString(R.string.e_input_text_tip)
        // The field is cleared first, so the selection lands at position 0 and the caret sits at
        // the empty start.
        et_text.setText("")
        et_text.run {
            requestFocus()
            setSelection(text.toString().length)
        }
        activity?.let {
            keyboardUtil.addOnSoftKeyBoardVisibleListener(it, object : KeyboardUtil.IKeyBoardVisibleListener {
                // The collapse runs on a 500 ms delay posted to et_text. Because the color tab
                // itself shows the keyboard, choosing it also leads to this collapse.
                override fun onSoftKeyBoardVisible(visible: Boolean, windowBottom: Int) {
                    //显示键盘自动关闭字体颜色面板
                    if (visible) {
                        et_text?.postDelayed({
                            textColorFragment.setExpand(false)
                        }, 500L)
                    }
                }
            })
        }

        //字体
        TextTypefaceFragment.newInstance("").apply {
            // Only realFont is used; the id, path and position arguments are ignored, and this
            // fragment is not kept in a field.
            addClickTypefaceListener { fontId, realFont, path, position ->
                this@GraffitiCustomTextFragment.typeface = realFont
                this@GraffitiCustomTextFragment.et_text?.typeface = realFont
            }
        }.let {
            childFragmentManager.beginTransaction().apply {
                replace(fl_typeface_content.id, it)
                // Unlike commit, commitAllowingStateLoss does not throw if the fragment's state
                // was already saved, but the change can be lost on restore.
                commitAllowingStateLoss()
            }
        }
        //颜色
        iv_text_color.setTintColor(Color.WHITE)
        iv_text_color.setOnClickListener {
            // Tapping an already selected tab does nothing, so it neither reapplies the layout nor
            // reopens the keyboard.
            if (iv_text_color.isSelected) {
                return@setOnClickListener
            }

            iv_text_color.isSelected = true
            // Only the color tab gets the accent border; the shadow and spacing tabs reset it to
            // the grey color.
            iv_text_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_app_accent))
            iv_shadow.isSelected = false
            iv_space.isSelected = false
            // Each tab shows exactly one of the four containers and hides the other three.
            fl_typeface_container.visibility = View.GONE
            fl_text_color_picker.visibility = View.VISIBLE
            fl_shadow_container.visibility = View.GONE
            fl_space_container.visibility = View.GONE

            activity?.let {
                keyboardUtil.showSoftKeyboard(et_text, it)
            }
        }
        //阴影
        iv_shadow.setOnClickListener {
            if (iv_shadow.isSelected) {
                return@setOnClickListener
            }
            iv_text_color.isSelected = false
            iv_text_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            iv_shadow.isSelected = true
            iv_space.isSelected = false
            fl_typeface_container.visibility = View.GONE
            fl_text_color_picker.visibility = View.GONE
            fl_shadow_container.visibility = View.VISIBLE
            fl_space_container.visibility = View.GONE

            activity?.let {
                keyboardUtil.showSoftKeyboard(et_text, it)
            }
        }
        //间距
        iv_space.setOnClickListener {
            if (iv_space.isSelected) {
                return@setOnClickListener
            }
            iv_text_color.isSelected = false
            iv_text_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            iv_shadow.isSelected = false
            iv_space.isSelected = true
            fl_typeface_container.visibility = View.GONE
            fl_text_color_picker.visibility = View.GONE
            fl_shadow_container.visibility = View.GONE
            fl_space_container.visibility = View.VISIBLE

            activity?.let {
                keyboardUtil.showSoftKeyboard(et_text, it)
            }
        }

        //确认
        iv_done.setOnClickListener {
            var text = et_text.text.toString()
            // An empty field submits the hint set above, so an untouched dialog still returns the
            // input-tip string.
            if (TextUtils.isEmpty(text)) {
                text = et_text.hint.toString()
            }
            // The callback runs before dismiss, while et_text and the fields are still intact.
            onCustomTextChanged(text, textColor, typeface, shadowRadius, shadowDx, shadowDy, shadowColor, letterSpacing)
            dismiss()
        }

        // Reaching these lazy properties creates the child fragments and wires their callbacks
        // before they are attached.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_text_color_picker, textColorFragment)
            commitAllowingStateLoss()
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_shadow_container, textShadowFragment)
            commitAllowingStateLoss()
        }
        childFragmentManager.beginTransaction().apply {
            replace(R.id.fl_space_container, textSpaceFragment)
            commitAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (helper == null) {
            // switches between the soft keyboard and the bottom panels
            val builder = PanelSwitchHelper.Builder(this)
            builder.addKeyboardStateListener {
                onKeyboardChange { _, _ -> }
            }
            builder.addEditTextFocusChangeListener { }
            builder.addViewClickListener { }
            builder.addPanelChangeListener {
                // Switching to the keyboard, or closing every panel, clears the typeface tab's
                // selection.
                onKeyboard {
                    iv_typeface?.isSelected = false
                }
                onNone {
                    iv_typeface?.isSelected = false
                }
                onPanel { panel ->
                    if (panel is PanelView) {
                        iv_typeface?.isSelected = panel.id == R.id.panel_typeface
                        // Opening the typeface panel deselects the other three tabs and hides
                        // their containers, mirroring what each tab click does.
                        if (panel.id == R.id.panel_typeface) {
                            iv_text_color.isSelected = false
                            iv_text_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
                            iv_shadow.isSelected = false
                            iv_space.isSelected = false
                            fl_text_color_picker.visibility = View.GONE
                            fl_shadow_container.visibility = View.GONE
                            fl_space_container.visibility = View.GONE
                        }
                    }
                }
                onPanelSizeChange { panel, portrait, oldWidth, oldHeight, width, height ->
                    if (panel is PanelView) {
                        when (panel.id) {
                            R.id.iv_typeface -> {
                            }
                        }
                    }
                }
            }
            builder.addContentScrollMeasurer {
                // A scroll distance of 0 means the content in scroll_view is not shifted when the
                // keyboard or a panel opens.
                getScrollDistance { 0 }
                getScrollViewId { scroll_view.id }
            }
            builder.logTrack(true)
            helper = builder.build(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style is set in onCreate, before the dialog is created, so the full-screen theme
        // takes effect.
        setStyle(STYLE_NORMAL, R.style.e_Dialog_FullScreen)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
