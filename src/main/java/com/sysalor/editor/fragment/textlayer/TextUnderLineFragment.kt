/*
 * Lets the user edit the underline of the currently selected text layer: margin, width, color and
 * alpha. initView reads the layer's current values into the labels, then points the activity's
 * shared seek bar at whichever property row was last clicked. adjustMode, set by the row click
 * handlers, decides what onProgressChanged writes to the layer. The color row instead toggles the
 * activity's color picker, whose listener writes the color. After layout, a posted click on the
 * margin row makes margin the starting mode.
 */
package com.sysalor.editor.fragment.textlayer

import android.graphics.Color
import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlinx.android.synthetic.main.e_fragment_text_under_line.*
import kotlin.math.ceil

/**
 * 文本设置，下划线
 */
class TextUnderLineFragment : BaseFragment() {
    private var editorActivity: EditorActivity? = null
    private var editorView: EditorView? = null
    private var textLayer: TextLayer? = null
    private var parentFragment: EditorTextFragment? = null

    //0 边距
    //1 粗细
    //2 颜色
    //3 透明度
    private var adjustMode = 0

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        parentFragment = getParentFragment() as? EditorTextFragment
        // The layer is captured once here; if the selected layer is not a TextLayer, every later
        // edit falls through the safe calls and does nothing.
        textLayer = editorView?.selectedLayer as? TextLayer

        // The label shows the seek position, not the stored margin: a stored margin of 20 gives
        // (20 + 100) / 2 = 60.
        tv_margin_value?.text = ((((textLayer?.underlineMargin ?: 0f) + 100f) / 2f).toInt()).toString()
        tv_width_value?.text = (((textLayer?.underlineWidth) ?: 10f).toInt()).toString()
        iv_color?.setTintColor(textLayer?.underlineColor ?: Color.BLACK)
        // Alpha is stored on a 0 to 255 scale and shown as a percentage: 128 / 2.55 = 50.19,
        // truncated to 50.
        tv_alpha_value?.text = (((textLayer?.underlineAlpha ?: 0) / 2.55f).toInt()).toString()

        iv_child_back?.setOnClickListener {
            parentFragment?.onBackPressed()
        }

        // The seek bar belongs to the activity, not this fragment's layout, so every mode shares
        // one control.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)
                ?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, isFromTouch: Boolean) {
                        // Mode 2 (color) has no branch, so seek movements while the color row is
                        // active change nothing.
                        when (adjustMode) {
                            0 -> {
                                textLayer?.apply {
                                    // Inverse of the label mapping: progress 60 gives margin 60 *
                                    // 2 - 100 = 20.
                                    setTextUnderlineMargin(progress.toFloat() * 2 - 100)
                                }
                                tv_margin_value?.text = progress.toString()
                            }
                            1 -> {
                                textLayer?.apply {
                                    setTextUnderlineWidth(progress.toFloat())
                                }
                                tv_width_value?.text = progress.toString()
                            }
                            3 -> {
                                textLayer?.apply {
                                    // Progress 50 gives 50 * 2.55 = 127.5, truncated to alpha 127.
                                    setTextUnderlineAlpha((progress * 2.55f).toInt())
                                }
                                tv_alpha_value?.text = progress.toString()
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

                    }

                    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

                    }

                })

        // This listener applies whatever the picker reports, whatever adjustMode is.
        editorActivity?.colorPickerFragment?.setOnColorChangedListener {
            textLayer?.apply {
                this.setTextUnderlineColor(it)
            }

            iv_color.setTintColor(it)
        }

        cl_margin?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE

            cl_margin.isSelected = true
            cl_color.isSelected = false
            // Resets the color swatch border to the neutral color; if the activity is missing, the
            // border color becomes 0.
            iv_color.setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)

            cl_width.isSelected = false
            cl_alpha.isSelected = false

            adjustMode = 0

            // 边距 = 进度 * 2 - 100，此处反算进度
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                // Sets the seek bar to the layer's current margin so the first drag starts from
                // that value.
                progress = ((textLayer?.underlineMargin ?: 0f) + 100f) / 2f
            }
        }

        cl_width?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE

            cl_margin.isSelected = false
            cl_color.isSelected = false
            iv_color.setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)

            cl_width.isSelected = true
            cl_alpha.isSelected = false

            adjustMode = 1

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                progress = textLayer?.underlineWidth ?: 10f
            }
        }

        cl_color?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            cl_margin.isSelected = false
            // The color row toggles the picker: a second click hides it again and clears the row's
            // selection.
            if (editorActivity?.colorPickerShowing == true) {
                editorActivity?.hideColorPicker()
                cl_color.isSelected = false
                iv_color.setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)

            } else {
                editorActivity?.showColorPicker(textLayer?.underlineColor)
                cl_color.isSelected = true
                iv_color.setBorderColor(editorActivity?.covertColor(R.color.e_app_accent)
                        ?: 0)
            }

            cl_width.isSelected = false
            cl_alpha.isSelected = false

            adjustMode = 2

        }

        cl_alpha?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE

            cl_margin.isSelected = false
            cl_color.isSelected = false
            iv_color.setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)

            cl_width.isSelected = false
            cl_alpha.isSelected = true

            adjustMode = 3
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                // ceil maps a stored alpha back to the progress that produced it: 127 / 2.55 =
                // 49.8, rounded up to 50, and 50 * 2.55 truncates back to 127.
                progress = ceil(((textLayer?.underlineAlpha ?: 0) / 2.55f).toDouble()).toFloat()
            }
        }

        // Posting defers the click until the view is attached, so margin mode and its seek
        // position are set once the views exist.
        cl_margin?.post {
            cl_margin?.performClick()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_text_under_line
    }

    /**
     * Left empty because initView reads all values straight from the selected layer.
     */
    override fun loadData() {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
