/*
 * Lets the user edit the drop shadow of the text layer that is selected in the editor, through an
 * on/off switch, a color swatch and three numeric rows for x offset, y offset and radius.
 * Everything is wired in initView. Clicking a row marks only that row as selected, stores the
 * row's code in selectedMode, and either shows the activity's shared seek bar or hides it. The
 * seek bar listener reads selectedMode to decide which shadow property a drag changes. Color
 * changes come back through the activity's color picker fragment instead of the seek bar.
 */
package com.sysalor.editor.fragment.template.text.children

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

/**
 * Holds no shadow values of its own. Each change is written straight to the TextLayer, and the
 * panel's labels are kept in step by hand.
 */
class TTShadowFragment : BaseFragment() {

    /**
     * Resolved once in initView from the host activity. It is null when the host is not a
     * TemplateTextActivity, and then every editor call below is skipped.
     */
    private var editorView: EditorView? = null
    private var editorActivity: TemplateTextActivity? = null
    /**
     * Used only to pass the back button through to the parent fragment.
     */
    private var parent: TemplateTextFragment? = null

    // 0: switch, 1: color, 2: x offset, 3: y offset, 4: radius
    private var selectedMode = 0
    /**
     * Captured once when the view is built, so a change of selected layer in the editor afterwards
     * is not seen here. It is null when the selected layer is not a TextLayer.
     */
    private var textLayer: TextLayer? = null

    override fun getLayoutId() = R.layout.e_fragment_text_shadow

    /**
     * Wires the listeners and sets the starting labels and swatch. The seek bar and the color
     * picker belong to the activity, so the listeners set here act on widgets outside this
     * fragment's own view.
     */
    override fun initView(rootView: View) {
        editorActivity = activity as? TemplateTextActivity
        editorView = editorActivity?.editorView
        parent = parentFragment as? TemplateTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        view?.findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            parent?.onBackPressed()
        }
        view?.findViewById<TextView>(R.id.tv_x_value)?.text = "${(textLayer?.shadowX ?: 0f).toInt()}"
        view?.findViewById<TextView>(R.id.tv_y_value)?.text = "${(textLayer?.shadowY ?: 0f).toInt()}"
        // Falls back to 15 when there is no layer, which matches the radius row's seek bar
        // fallback of 15 further down.
        view?.findViewById<TextView>(R.id.tv_radius_value)?.text = "${(textLayer?.shadowRadius ?: 15f).toInt()}"

        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Ignores progress changes made in code, such as the setProgress calls in the row
                // handlers. Without this check, selecting a row would write its current value back
                // to the layer.
                if (!fromUser) return
                when (selectedMode) {
                    2 -> {
                        textLayer?.setTextShadowX(progress.toFloat())
                        view?.findViewById<TextView>(R.id.tv_x_value)?.text = "$progress"
                    }
                    3 -> {
                        textLayer?.setTextShadowY(progress.toFloat())
                        view?.findViewById<TextView>(R.id.tv_y_value)?.text = "$progress"
                    }
                    4 -> {
                        // The slider value is stored as a radius divided by 1.5, and values at or
                        // below 0 are raised to 1. For example, progress 30 stores radius 20 and
                        // shows "20". Progress 0 stores about 0.67 and shows "0".
                        val shadowRadius = if (progress <= 0) 1 else progress
                        textLayer?.setTextShadowRadius(shadowRadius / 1.5f)
                        view?.findViewById<TextView>(R.id.tv_radius_value)?.text = "${(shadowRadius / 1.5f).toInt()}"
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }
        })

        // Registers on the activity's shared picker, so any color chosen while this panel is open
        // becomes the shadow color and tints the swatch.
        editorActivity?.colorPickerFragment?.setOnColorChangedListener {
            textLayer?.setTextShadowColor(it)
            requireView().findViewById<CircleColorView>(R.id.iv_color).setTintColor(it)
        }

        // Tapping the switch row hides the picker and the seek bar, resets the row selection to
        // the switch, and flips the layer's shadow on or off.
        view?.findViewById<ConstraintLayout>(R.id.cl_switch)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_switch).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.e_color_F4F4F4
                )
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_x).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_y).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_radius).isSelected = false
            selectedMode = 0

            // The negated current state is the new state, and it is used for the label, the icon
            // and the layer. A missing layer counts as off, so a tap turns the shadow on.
            val isOpenShadow = !(textLayer?.isOpenShadow ?: false)

            requireView().findViewById<TextView>(R.id.tv_switch).text =
                if (!isOpenShadow) {
                    getString(R.string.e_shut_down)
                } else {
                    getString(R.string.e_turn_on)
                }
            requireView().findViewById<AppCompatImageView>(R.id.iv_switch_value).setImageResource(
                if (isOpenShadow) {
                    R.drawable.e_ic_shut_down
                } else {
                    R.drawable.e_ic_turn_on
                }
            )
            textLayer?.setTextShadowState(isOpenShadow)
        }

        // Toggles the color picker. The first tap opens it with the current shadow color and
        // highlights the swatch border in the accent color. A second tap closes it and restores
        // the neutral border.
        view?.findViewById<ConstraintLayout>(R.id.cl_color)?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            selectedMode = 1
            requireView().findViewById<ConstraintLayout>(R.id.cl_switch).isSelected = false

            // The highlight follows the picker's showing flag at the time of the tap, not the
            // row's own selected state.
            if (editorActivity?.colorPickerShowing == true) {
                editorActivity?.hideColorPicker()
                requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)

            } else {
                editorActivity?.showColorPicker(textLayer?.shadowColor)
                requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = true
                requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(editorActivity?.covertColor(R.color.e_app_accent) ?: 0)
            }

            requireView().findViewById<ConstraintLayout>(R.id.cl_x).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_y).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_radius).isSelected = false
            selectedMode = 0
        }

        // The x, y and radius handlers follow the same pattern. Each one hides the picker, shows
        // the seek bar, selects only its own row and neutralises the swatch border.
        view?.findViewById<ConstraintLayout>(R.id.cl_x)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(
                editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_x).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_y).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_radius).isSelected = false
            selectedMode = 2

            // Moves the slider to the stored offset before any drag, so the first drag continues
            // from the current value.
            editorActivity
                ?.findViewById<GreatSeekBar>(R.id.seek_bar)
                ?.setProgress(textLayer?.shadowX ?: 0f)

        }
        view?.findViewById<ConstraintLayout>(R.id.cl_y)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(
                editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_x).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_y).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_radius).isSelected = false
            selectedMode = 3

            editorActivity
                ?.findViewById<GreatSeekBar>(R.id.seek_bar)
                ?.setProgress(textLayer?.shadowY ?: 0f)
        }
        view?.findViewById<ConstraintLayout>(R.id.cl_radius)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_switch).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(
                editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_x).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_y).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_radius).isSelected = true
            selectedMode = 4

            // Reverses the divide-by-1.5 mapping so the slider matches the stored radius. For
            // example, radius 20 puts the slider at 30. With no layer, the slider goes to 15.
            editorActivity
                ?.findViewById<GreatSeekBar>(R.id.seek_bar)
                ?.setProgress(textLayer?.shadowRadius?.times(1.5f) ?: 15f)
        }

        // Posted so it runs after the view is attached. It sets the starting state to the switch
        // row with the picker and seek bar hidden.
        view?.findViewById<ConstraintLayout>(R.id.cl_switch)?.post {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.cl_switch)?.isSelected = true
            view?.findViewById<ConstraintLayout>(R.id.cl_color)?.isSelected = false
            view?.findViewById<CircleColorView>(R.id.iv_color)?.setBorderColor(
                editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0
            )
            view?.findViewById<ConstraintLayout>(R.id.cl_x)?.isSelected = false
            view?.findViewById<ConstraintLayout>(R.id.cl_y)?.isSelected = false
            view?.findViewById<ConstraintLayout>(R.id.cl_radius)?.isSelected = false
            selectedMode = 0

            val isOpenShadow = textLayer?.isOpenShadow ?: false
            requireView().findViewById<TextView>(R.id.tv_switch).text =
                if (!isOpenShadow) {
                    getString(R.string.e_shut_down)
                } else {
                    getString(R.string.e_turn_on)
                }
            view?.findViewById<AppCompatImageView>(R.id.iv_switch_value)?.setImageResource(
                if (isOpenShadow) {
                    R.drawable.e_ic_shut_down
                } else {
                    R.drawable.e_ic_turn_on
                }
            )
            textLayer?.setTextShadowState(isOpenShadow)
        }

        // Shows black on the swatch when there is no text layer.
        val swatchColor = textLayer?.shadowColor ?: Color.BLACK
        view?.findViewById<CircleColorView>(R.id.iv_color)?.setTintColor(swatchColor)
    }

    /**
     * Intentionally empty: every value is read from the layer in initView.
     */
    override fun loadData() {
    }
}
