/*
 * Builds the text-shadow panel of the editor, with rows for an on/off switch, colour, horizontal
 * offset, vertical offset and blur radius, for the text layer that is selected when the view is
 * created. initView reads the editor view, the parent fragment and the layer once, then wires up
 * the five rows. Each row click updates which row is highlighted and sets currentMode. The
 * activity's shared seek bar and colour picker then write into the layer according to that mode. A
 * posted task resets the panel to the switch row after initView returns.
 */
package com.sysalor.editor.fragment.textlayer

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

class TextShadowFragment : BaseFragment() {
    private var editorView: EditorView? = null
    private var editorActivity: EditorActivity? = null
    private var parent: EditorTextFragment? = null

    /**
     * Captured once in initView from the editor's selection. If the selection changes while this
     * panel is open, edits still go to this layer.
     */
    private var textLayer: TextLayer? = null

    // 当前状态 0 = 开关、1 = 颜色、2 = x偏移、3 = y偏移、4 = 模糊半径
    private var currentMode = 0

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_text_shadow
    }

    /**
     * Nothing is loaded up front; the panel reads all its values from the selected layer in
     * initView.
     */
    override fun loadData() {
    }

    override fun initView(rootView: View) {
        // A host that is not an EditorActivity, or a selection that is not a TextLayer, leaves
        // these fields null, and every later ?. call through them is skipped.
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        parent = parentFragment as? EditorTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        // The back icon hands navigation to the parent text fragment instead of handling it here.
        view?.findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            parent?.onBackPressed()
        }

        // Offsets and radius are shown truncated to whole numbers, so a shadowX of 3.7 reads "3".
        // Without a layer the labels show 0, 0 and 15.
        view?.findViewById<TextView>(R.id.tv_x_value)?.text =
            (textLayer?.shadowX ?: 0F).toInt().toString()
        view?.findViewById<TextView>(R.id.tv_y_value)?.text =
            (textLayer?.shadowY ?: 0F).toInt().toString()
        view?.findViewById<TextView>(R.id.tv_radius_value)?.text =
            (textLayer?.shadowRadius ?: 15F).toInt().toString()

        // The seek bar belongs to the activity and is shared by the x, y and radius rows. The
        // listener picks which property to change from currentMode at the moment of each drag.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object :
            GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags edit the layer. Progress assigned by the row handlers below is
                // ignored here if the bar reports it.
                if (!fromUser) {
                    return
                }
                // Modes 0 and 1 have no slider, so progress in those modes changes nothing.
                when (currentMode) {
                    // Progress maps one to one to the offset: progress 12 sets shadow X to 12 and
                    // the label to "12".
                    2 -> {
                        textLayer?.setTextShadowX(progress.toFloat())
                        view?.findViewById<TextView>(R.id.tv_x_value)?.text = progress.toString()
                    }
                    3 -> {
                        textLayer?.setTextShadowY(progress.toFloat())
                        view?.findViewById<TextView>(R.id.tv_y_value)?.text = progress.toString()
                    }
                    4 -> {
                        // Progress 0 is clamped to 1 and divided by 1.5, so the radius never drops
                        // below about 0.67 (progress 30 gives radius 20), and the label shows
                        // that radius.
                        val currentProgress = if (progress <= 0) 1 else progress
                        textLayer?.setTextShadowRadius(currentProgress / 1.5F)
                        view?.findViewById<TextView>(R.id.tv_radius_value)?.text = (currentProgress / 1.5F).toInt().toString()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }
        })

        // The colour picker is also owned by the activity. Every colour it reports goes to the
        // layer's shadow and tints this panel's swatch, whatever row is selected.
        editorActivity?.colorPickerFragment?.setOnColorChangedListener {
            textLayer?.setTextShadowColor(it)
            requireView().findViewById<CircleColorView>(R.id.iv_color).setTintColor(it)
        }

        // Tapping the switch row flips the shadow on or off and leaves the panel in mode 0, with
        // the picker and the slider hidden.
        view?.findViewById<ViewGroup>(R.id.cl_switch)?.setOnClickListener {
            // 隐藏颜色选择器
            editorActivity?.hideColorPicker()
            // 隐藏滑动条
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.GONE
            // 显示开关的状态
            requireView().findViewById<ViewGroup>(R.id.cl_switch).isSelected = true
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color)
                .setBorderColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.e_color_F4F4F4
                    )
                )
            requireView().findViewById<ViewGroup>(R.id.cl_x).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_y).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_radius).isSelected = false

            currentMode = 0

            // The new state is the inverse of the layer's current one. A missing layer counts as
            // off, so the result is then true.
            val isOpenShadow = textLayer?.isOpenShadow != true
            requireView().findViewById<TextView>(R.id.tv_switch)
                .setText(if (isOpenShadow) R.string.e_turn_on else R.string.e_shut_down)
            requireView().findViewById<AppCompatImageView>(R.id.iv_switch_value).setImageResource(
                if (isOpenShadow) R.drawable.e_ic_shut_down else R.drawable.e_ic_turn_on
            )

            // The layer is updated after the label and icon, using the same computed value.
            textLayer?.setTextShadowState(isOpenShadow)
        }

        // The colour row toggles the picker. A tap while it is showing closes it and drops the
        // highlight. Otherwise the picker opens seeded with the layer's current shadow colour, and
        // the swatch gets the accent border.
        view?.findViewById<ViewGroup>(R.id.cl_color)?.setOnClickListener {
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.GONE
            currentMode = 1
            requireView().findViewById<ViewGroup>(R.id.cl_switch).isSelected = false
            if (editorActivity?.colorPickerShowing == true) {
                editorActivity?.hideColorPicker()
                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.e_color_F4F4F4
                        )
                    )
            } else {
                editorActivity?.showColorPicker(textLayer?.shadowColor)
                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = true
                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_app_accent))
            }
            requireView().findViewById<ViewGroup>(R.id.cl_x).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_y).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_radius).isSelected = false

            currentMode = 0
        }

        // Each slider row hides the picker, shows the shared bar, highlights only itself and sets
        // the mode that the seek bar listener reads.
        view?.findViewById<ViewGroup>(R.id.cl_x)?.setOnClickListener {
            // 隐藏颜色选择器
            editorActivity?.hideColorPicker()
            // 显示滑动条
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.VISIBLE

            requireView().findViewById<ViewGroup>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color)
                .setBorderColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.e_color_F4F4F4
                    )
                )
            requireView().findViewById<ViewGroup>(R.id.cl_x).isSelected = true
            requireView().findViewById<ViewGroup>(R.id.cl_y).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_radius).isSelected = false

            currentMode = 2

            // Seeds the bar with the current X offset so a drag continues from the shadow's
            // present position. Without a layer it starts at 0.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                textLayer?.shadowX ?: 0F
        }

        view?.findViewById<ViewGroup>(R.id.cl_y)?.setOnClickListener {
            // 隐藏颜色选择器
            editorActivity?.hideColorPicker()
            // 显示滑动条
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color)
                .setBorderColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.e_color_F4F4F4
                    )
                )
            requireView().findViewById<ViewGroup>(R.id.cl_x).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_y).isSelected = true
            requireView().findViewById<ViewGroup>(R.id.cl_radius).isSelected = false

            currentMode = 3

            // Same seeding for the Y offset, starting at 0 when there is no layer.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                textLayer?.shadowY ?: 0F
        }

        view?.findViewById<ViewGroup>(R.id.cl_radius)?.setOnClickListener {
            // 隐藏颜色选择器
            editorActivity?.hideColorPicker()
            // 显示滑动条
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.VISIBLE

            requireView().findViewById<ViewGroup>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color)
                .setBorderColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.e_color_F4F4F4
                    )
                )
            requireView().findViewById<ViewGroup>(R.id.cl_x).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_y).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_radius).isSelected = true

            currentMode = 4

            // The stored radius is multiplied by 1.5 to get back to slider units, the inverse of
            // the division in the listener: radius 20 gives progress 30. Without a layer the bar
            // starts at 15, which the listener would read as radius 10.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                textLayer?.let { it.shadowRadius * 1.5F } ?: 15F
        }

        // Posted to the switch row, so it runs on the main thread after initView returns. It shows
        // the switch row as selected, hides the picker and slider, and re-applies the layer's
        // shadow state.
        view?.findViewById<ViewGroup>(R.id.cl_switch)?.post {
            // 隐藏颜色选择器
            editorActivity?.hideColorPicker()
            // 隐藏滑动条
            editorActivity?.findViewById<View>(R.id.seek_bar)?.visibility = View.GONE
            // 显示开关的状态
            view?.findViewById<ViewGroup>(R.id.cl_switch)?.isSelected = true
            view?.findViewById<ViewGroup>(R.id.cl_color)?.isSelected = false
            view?.findViewById<CircleColorView>(R.id.iv_color)
                ?.setBorderColor(ContextCompat.getColor(requireContext(), R.color.e_color_F4F4F4))
            view?.findViewById<ViewGroup>(R.id.cl_x)?.isSelected = false
            view?.findViewById<ViewGroup>(R.id.cl_y)?.isSelected = false
            view?.findViewById<ViewGroup>(R.id.cl_radius)?.isSelected = false

            currentMode = 0

            // Unlike the click handler, this keeps the current value, with a missing layer read as
            // off. Opening the panel therefore never changes whether the shadow is on.
            val isOpenShadow = textLayer?.isOpenShadow ?: false
            requireView().findViewById<TextView>(R.id.tv_switch)
                .setText(if (isOpenShadow) R.string.e_turn_on else R.string.e_shut_down)
            view?.findViewById<AppCompatImageView>(R.id.iv_switch_value)
                ?.setImageResource(if (isOpenShadow) R.drawable.e_ic_shut_down else R.drawable.e_ic_turn_on)

            textLayer?.setTextShadowState(isOpenShadow)
        }

        // 将默认的颜色显示出来
        view?.findViewById<CircleColorView>(R.id.iv_color)
            ?.setTintColor(textLayer?.shadowColor ?: Color.BLACK)
    }

    /**
     * Adds no teardown beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
