/*
 * Hosts a shadow-settings panel for text graffiti. A row of five selectable cells (switch, X, Y,
 * radius, color) decides which editor shows below: a shared seek bar or an embedded color-picker
 * child fragment. Every edit updates one private shadow field and then pushes all five values
 * through onShadowChanged. The seek bar's meaning depends on which cell is selected, so
 * onProgressChanged reads the isSelected flags that the click handlers set.
 */
package com.sysalor.editor.fragment.graffiti

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.transaction
import com.sysalor.common.util.KeyboardUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment
import kotlinx.android.synthetic.main.e_fragment_graffiti_text_shadow.*

/**
 * 文字涂鸦阴影
 */
class GraffitiTextShadowFragment : BaseFragment(), GreatSeekBar.OnSeekBarChangeListener {

    companion object {
        fun newInstance(): GraffitiTextShadowFragment {
            return GraffitiTextShadowFragment()
        }
    }

    // Starts off and changes only through the switch cell. The other values are still sent while
    // it is false, so receivers must check this flag.
    private var shadowEnabled = false

    private var shadowColor = 0
    private var shadowX = 0
    private var shadowY = 0
    // The radius label shows this value truncated to an integer, so 60f appears as "60".
    private var shadowRadius = 60f
    // The default is a no-op, so notifications sent before a host assigns a listener are dropped.
    var onShadowChanged: (shadowEnabled: Boolean, color: Int, shadowX: Int, shadowY: Int, shadowRadius: Float) -> Unit =
            { _, _, _, _, _ -> }

    // Always sends the whole current state rather than just the changed field, so a receiver can
    // reapply the full shadow from any single call.
    fun notifyShadowChanged() {
        onShadowChanged.invoke(shadowEnabled, shadowColor, shadowX, shadowY, shadowRadius)
    }

    private val keyboardUtil by lazy { KeyboardUtil() }
    // The lazy child is created on first use, which is the transaction in initView unless the
    // keyboard callback reaches it first.
    private val textColorFragment by lazy {
        GraffitiTextColorFragment().apply {
            // The picked color is stored even while iv_color is null, so it still goes out with
            // the next notification from another control.
            setOnColorChangedListener { color ->
                shadowColor = color
                // Only notify once the color preview view of this fragment exists
                this@GraffitiTextShadowFragment.iv_color?.let {
                    it.setTintColor(color)
                    notifyShadowChanged()
                }
            }
            // Passes the child's panel expand/collapse events up to this fragment's own host
            // listener.
            onPannelClickListener = {
                this@GraffitiTextShadowFragment.onPannelClickListener.invoke(it)
            }
        }
    }
    var onPannelClickListener: (Boolean) -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_graffiti_text_shadow
    }

    override fun initView(rootView: View) {
        activity?.let {
            keyboardUtil.addOnSoftKeyBoardVisibleListener(it, object : KeyboardUtil.IKeyBoardVisibleListener {
                override fun onSoftKeyBoardVisible(popUpHeight: Boolean, value: Int) {
                    // Only a keyboard pop-up collapses the color panel; hiding the keyboard leaves
                    // it as it is.
                    if (popUpHeight) {
                        textColorFragment.setExpand(false)
                    }
                }
            })
        }

        // Labels are seeded from the field defaults, which are 0, 0 and 60.
        tv_x_value.text = shadowX.toString()
        tv_y_value.text = shadowY.toString()
        tv_radius_value.text = shadowRadius.toInt().toString()
        tv_switch.text = getString(R.string.e_shut_down)
        iv_switch_value.setImageResource(R.drawable.e_ic_off)
        // Each cell handler selects exactly one cell. onProgressChanged relies on this to know
        // which value the seek bar edits.
        cl_switch.setOnClickListener {
            cl_switch.isSelected = true
            cl_x.isSelected = false
            cl_y.isSelected = false
            cl_radius.isSelected = false
            cl_color.isSelected = false

            iv_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            fl_shadow_color_picker.visibility = View.GONE
            seek_bar.visibility = View.GONE

            // The switch hides both editors and selects no value cell, so seek bar input has no
            // target until X, Y or radius is tapped.
            shadowEnabled = !shadowEnabled
            tv_switch.text = if (shadowEnabled) getString(R.string.e_turn_on) else getString(R.string.e_shut_down)
            iv_switch_value.setImageResource(if (shadowEnabled) R.drawable.e_ic_on else R.drawable.e_ic_off)

            notifyShadowChanged()
        }

        cl_color.setOnClickListener {
            cl_switch.isSelected = false
            cl_x.isSelected = false
            cl_y.isSelected = false
            cl_radius.isSelected = false
            cl_color.isSelected = true
            iv_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_app_accent))

            fl_shadow_color_picker.visibility = View.VISIBLE
            seek_bar.visibility = View.GONE
        }
        cl_x.setOnClickListener {
            cl_switch.isSelected = false
            cl_x.isSelected = true
            cl_y.isSelected = false
            cl_radius.isSelected = false
            cl_color.isSelected = false

            iv_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            fl_shadow_color_picker.visibility = View.GONE
            seek_bar.visibility = View.VISIBLE
            // The seek bar is moved to the stored value so that dragging continues from the
            // current offset.
            seek_bar.progress = shadowX.toFloat()
        }
        cl_y.setOnClickListener {
            cl_switch.isSelected = false
            cl_x.isSelected = false
            cl_y.isSelected = true
            cl_radius.isSelected = false
            cl_color.isSelected = false

            iv_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            fl_shadow_color_picker.visibility = View.GONE
            seek_bar.visibility = View.VISIBLE
            seek_bar.progress = shadowY.toFloat()
        }
        cl_radius.setOnClickListener {
            cl_switch.isSelected = false
            cl_x.isSelected = false
            cl_y.isSelected = false
            cl_radius.isSelected = true
            cl_color.isSelected = false

            iv_color.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            fl_shadow_color_picker.visibility = View.GONE
            seek_bar.visibility = View.VISIBLE
            seek_bar.setProgress(shadowRadius)
        }

        // The picker container stays hidden until the color cell is tapped.
        childFragmentManager.transaction {
            add(R.id.fl_shadow_color_picker, textColorFragment)
        }

        seek_bar?.setOnSeekBarChangeListener(this)
    }

    // For example, with cl_y selected, dragging to 25 sets shadowY to 25 and the label to "25",
    // then sends (enabled, color, x, 25, radius). If the switch or color cell is selected, the
    // progress is ignored.
    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        if (cl_x.isSelected) {
            shadowX = progress
            tv_x_value.text = progress.toString()
            notifyShadowChanged()
        } else if (cl_y.isSelected) {
            shadowY = progress
            tv_y_value.text = progress.toString()
            notifyShadowChanged()
        } else if (cl_radius.isSelected) {
            // The radius field is a Float, but this path only ever writes whole numbers into it.
            shadowRadius = progress.toFloat()
            tv_radius_value.text = progress.toString()
            notifyShadowChanged()
        }
    }

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
