/*
 * Edits the underline of the editor's selected text layer: its margin, width, color and alpha.
 * initView takes the host activity, its editor view and the selected layer, then fills the value
 * labels from the layer. It wires one seek bar, owned by the activity, and the activity's color
 * picker. Each of the four option rows sets currentMode and the row selection, then loads the seek
 * bar with the layer's current value. The seek bar listener uses currentMode to decide which
 * property a progress change writes.
 */
package com.sysalor.editor.fragment.template.text.children

import android.graphics.Color
import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlinx.android.synthetic.main.e_fragment_text_under_line.*
import kotlin.math.ceil

class TTUnderLineFragment : BaseFragment() {
    /**
     * These are set only in initView. If the host is not a TemplateTextActivity or the selection
     * is not a TextLayer, they stay null, and every use is null-safe, so the panel then changes
     * nothing.
     */
    private var editorActivity: TemplateTextActivity? = null
    private var editorView: EditorView? = null
    private var textLayer: TextLayer? = null

    private var parent: TemplateTextFragment? = null

    // 0 = margin, 1 = width, 2 = color, 3 = alpha
    private var currentMode = 0

    override fun getLayoutId(): Int = R.layout.e_fragment_text_under_line

    override fun initView(rootView: View) {
        editorActivity = activity as? TemplateTextActivity
        editorView = editorActivity?.editorView
        parent = parentFragment as? TemplateTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        // The label shows the bar position, not the raw margin, using (margin + 100) / 2, the
        // inverse of the listener's mapping: a margin of 0 shows 50 and a margin of -100 shows 0.
        tv_margin_value?.text = ((((textLayer?.underlineMargin ?: 0f) + 100f) / 2).toInt()).toString()
        tv_width_value?.text = (textLayer?.underlineWidth ?: 10f).toInt().toString()
        iv_color?.setTintColor(textLayer?.underlineColor ?: Color.BLACK)
        // The alpha is stored as 0 to 255 and shown as a percent, truncated: 255 shows 100 and 127
        // shows 49.
        tv_alpha_value?.text =
            (((textLayer?.underlineAlpha ?: 0) / 2.55f).toInt()).toString() //底部描边的透明度

        iv_child_back?.setOnClickListener {
            parent?.onBackPressed()
        }

        // The seek bar is found in the activity's layout and is shared, so this listener replaces
        // any earlier one. Mode 2 (color) has no branch, so progress changes while the color row
        // is active are ignored.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                when (currentMode) {
                    0 -> {
                        // Bar progress maps to margin as 2 * progress - 100: progress = 0 gives
                        // -100, progress = 50 gives 0, progress = 75 gives 50.
                        textLayer?.setTextUnderlineMargin(2 * progress - 100f)

                        // The label shows the progress itself, which matches the (margin + 100) /
                        // 2 display used when the panel opens.
                        tv_margin_value?.text = progress.toString()
                    }
                    1 -> {
                        textLayer?.setTextUnderlineWidth(progress.toFloat())

                        tv_width_value?.text = progress.toString()
                    }
                    3 -> {
                        // The bar works in percent and the layer stores alpha as 0 to 255:
                        // progress = 50 gives (2.55 * 50).toInt() = 127.
                        textLayer?.setTextUnderlineAlpha((2.55f * progress).toInt())

                        tv_alpha_value?.text = progress.toString()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }
        })

        // Colors picked here go straight to the layer and the swatch tint, whatever the current
        // mode is.
        editorActivity?.colorPickerFragment
            ?.setOnColorChangedListener { color ->
                textLayer?.setTextUnderlineColor(color)
                iv_color.setTintColor(color)
            }

        cl_margin?.setOnClickListener {
            // Each non-color row hides the picker and gives the swatch a neutral border, undoing
            // the accent border the color row sets when it opens the picker.
            editorActivity?.hideColorPicker()

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            cl_margin.isSelected = true
            cl_color.isSelected = false
            iv_color.setBorderColor(
                editorActivity?.covertColor(
                    R.color.e_color_F4F4F4
                ) ?: 0
            )
            cl_width.isSelected = false
            cl_alpha.isSelected = false
            currentMode = 0
            // This loads the bar with the inverse of the listener's margin mapping: a margin of 20
            // gives progress 60.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                ((textLayer?.underlineMargin ?: 0f) + 100f) / 2
        }

        cl_width?.setOnClickListener {
            editorActivity?.hideColorPicker()

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            cl_margin.isSelected = false
            cl_color.isSelected = false
            iv_color.setBorderColor(
                editorActivity?.covertColor(
                    R.color.e_color_F4F4F4
                ) ?: 0
            )
            cl_width.isSelected = true
            cl_alpha.isSelected = false
            currentMode = 1

            // Width maps one to one onto progress. It falls back to 10 when no text layer is
            // selected.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                textLayer?.underlineWidth ?: 10f
        }

        // The color row toggles. A second click closes the picker and clears the selection. The
        // seek bar is hidden in both cases, and mode 2 makes the listener ignore it.
        cl_color?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            cl_margin.isSelected = false

            if (editorActivity?.colorPickerShowing == true) {
                editorActivity?.hideColorPicker()
                cl_color.isSelected = false
                iv_color.setBorderColor(
                    editorActivity?.covertColor(
                        R.color.e_color_F4F4F4
                    ) ?: 0
                )
            } else {
                // The picker opens at the layer's current underline color.
                editorActivity?.showColorPicker(textLayer?.underlineColor)
                cl_color.isSelected = true
                iv_color.setBorderColor(
                    editorActivity?.covertColor(
                        R.color.e_app_accent
                    ) ?: 0
                )
            }

            cl_width.isSelected = false
            cl_alpha.isSelected = false
            currentMode = 2
        }

        cl_alpha?.setOnClickListener {
            editorActivity?.hideColorPicker()

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            cl_margin.isSelected = false
            cl_color.isSelected = false
            iv_color.setBorderColor(
                editorActivity?.covertColor(
                    R.color.e_color_F4F4F4
                ) ?: 0
            )
            cl_width.isSelected = false
            cl_alpha.isSelected = true
            currentMode = 3

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress =
                ceil((textLayer?.underlineAlpha ?: 0) / 2.55f)
        }

        // The click is posted so that it runs after the view is laid out. The panel then opens in
        // margin mode, with the bar loaded.
        cl_margin?.post {
            cl_margin?.performClick()
        }
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
