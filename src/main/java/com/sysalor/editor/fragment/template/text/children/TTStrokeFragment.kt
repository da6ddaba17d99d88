/*
 * Lets the user edit the stroke of the selected text layer through three tabs: width, color and
 * alpha. initView connects the activity's shared seek bar and color picker to that layer. The
 * strokeMode field records the active tab, so the single seek bar listener knows which property to
 * write. Tab clicks set strokeMode, change which tab is selected, show or hide the seek bar or
 * picker, and load the layer's current value into the seek bar. After setup, a posted click on the
 * width tab makes width the starting tab.
 */
package com.sysalor.editor.fragment.template.text.children

import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

class TTStrokeFragment : BaseFragment() {

    private var editorView: EditorView? = null
    private var editorActivity: TemplateTextActivity? = null
    private var parent: TemplateTextFragment? = null

    /**
     * The layer being edited is captured once in initView, and every listener writes to this
     * reference rather than to whatever layer is selected later.
     */
    private var textLayer: TextLayer? = null

    // 作用是标志当前是在调整描边宽度、颜色还是透明度
    // 0-描边宽度 1-描边颜色 2-透明度
    private var strokeMode = 0

    override fun getLayoutId() = R.layout.e_fragment_text_stroke

    override fun initView(rootView: View) {
        editorActivity = activity as? TemplateTextActivity
        editorView = editorActivity?.editorView

        parent = parentFragment as? TemplateTextFragment

        // Without a selected TextLayer, setup stops here, so no tab, seek bar or picker listener
        // is attached and the panel does nothing.
        textLayer = editorView?.selectedLayer as? TextLayer
        if (textLayer == null) {
            return
        }

        //Back
        view?.findViewById<View>(R.id.iv_child_back)
            ?.setOnClickListener {
                parent?.onBackPressed()
            }

        //SeekBar
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {}

            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Mode 1 has no branch because the seek bar is hidden while the color tab is
                // active.
                when (strokeMode) {
                    0 -> {
                        // Progress maps to width at five steps per unit, so progress 10 gives
                        // width 2.0; the width tab multiplies by 5 to reverse this.
                        textLayer?.textStrokeWidth = progress / 5f
                        view?.findViewById<AppCompatTextView>(R.id.tv_width_value)
                            ?.text = "$progress"
                    }
                    2 -> {
                        // Scales a 0..100 percentage to 0..255 with rounding, so 50 gives
                        // 50*2.55+0.5 = 128.0, which becomes 128.
                        textLayer?.textStrokeAlpha = (progress * 2.55 + 0.5).toInt()
                        view?.findViewById<AppCompatTextView>(R.id.tv_alpha_value)
                            ?.text = "$progress"
                    }

                }
            }
        })

        //ColorPicker
        editorActivity?.colorPickerFragment?.setOnColorChangedListener { currentColor ->
            textLayer?.setTextStrokeColor(currentColor)
            // Keeps the swatch in the panel in step with the color just picked.
            requireView().findViewById<CircleColorView>(R.id.iv_color)
                .setTintColor(currentColor)
        }

        //Width
        view?.findViewById<ConstraintLayout>(R.id.cl_width)
            ?.setOnClickListener {
                // Choosing width closes the color picker and marks only the width tab as selected,
                // resetting the swatch border to the neutral gray.
                editorActivity?.hideColorPicker()
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_width)
                    .isSelected = true
                requireView().findViewById<ConstraintLayout>(R.id.cl_color)
                    .isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4)
                        ?: 0)
                requireView().findViewById<ConstraintLayout>(R.id.cl_alpha).isSelected = false

                strokeMode = 0
                // Loads the current width into the seek bar, so width 2.0 becomes progress 10;
                // with no layer, progress is 0.
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)
                    ?.setProgress(((textLayer?.textStrokeWidth ?: 0f).times(5)))
            }

        //Color
        view?.findViewById<ConstraintLayout>(R.id.cl_color)
            ?.setOnClickListener {
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
                strokeMode = 1

                requireView().findViewById<ConstraintLayout>(R.id.cl_width)
                    .isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_alpha)
                    .isSelected = false

                // The color tab toggles: a second tap while the picker is showing closes it and
                // deselects the tab, though strokeMode stays 1.
                if (editorActivity?.colorPickerShowing == true) {
                    editorActivity?.hideColorPicker()
                    requireView().findViewById<ConstraintLayout>(R.id.cl_color)
                        .isSelected = false
                    requireView().findViewById<CircleColorView>(R.id.iv_color)
                        .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4)
                            ?: 0)
                } else {
                    // Opens the picker on the layer's current stroke color, and the accent border
                    // marks the swatch as active.
                    editorActivity?.showColorPicker(textLayer?.strokeColor)
                    requireView().findViewById<ConstraintLayout>(R.id.cl_color)
                        .isSelected = true
                    requireView().findViewById<CircleColorView>(R.id.iv_color)
                        .setBorderColor(editorActivity?.covertColor(R.color.e_app_accent) ?: 0)
                }
            }

        //alpha
        view?.findViewById<ConstraintLayout>(R.id.cl_alpha)
            ?.setOnClickListener {
                editorActivity?.hideColorPicker()

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_width)
                    .isSelected = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_color)
                    .isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4)
                        ?: 0)
                requireView().findViewById<ConstraintLayout>(R.id.cl_alpha)
                    .isSelected = true

                strokeMode = 2
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)
                    ?.setProgress(((textLayer?.textStrokeAlpha ?: 255) / 2.55f + 0.5f))
            }

        //默认界面
        view?.findViewById<ConstraintLayout>(R.id.cl_width)
            ?.post {
                view?.findViewById<ConstraintLayout>(R.id.cl_width)
                    ?.performClick()
            }
        // The swatch starts with the layer's stroke color, or black when that is null.
        view?.findViewById<CircleColorView>(R.id.iv_color)
            ?.setTintColor(textLayer?.strokeColor ?: Color.BLACK)
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
