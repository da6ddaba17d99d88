/*
 * Edits the background of the selected text layer: its color, its alpha and its corner radius. One
 * seek bar, owned by the activity, is shared between alpha and corner editing, and currentMode
 * decides which layer property its progress writes. Colors come from the activity's color picker
 * fragment through a listener that writes straight to the layer. initView reads the layer, binds
 * every listener, seeds the seek bar and labels from the layer's current values, then posts a
 * click on the color row so the picker toggle runs first.
 */
package com.sysalor.editor.fragment.template.text.children

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlin.math.ceil

class TTBgColorFragment : BaseFragment() {

    private var editorView: EditorView? = null
    private var editorActivity: TemplateTextActivity? = null
    private var parent: TemplateTextFragment? = null
    private var textLayer: TextLayer? = null

    /**
     * Alpha value at 100% seek bar progress; progress 0–100 is scaled onto 0–255.
     */
    private val maxAlpha = 255f

    /**
     * Corner radius at 100% seek bar progress, so progress 0–100 maps to radius 0–50.
     */
    private val maxCorner = 50f

    private val MODE_ALPHA = 1
    private val MODE_CORNER = 2

    /**
     * Selects whether seek bar changes go to textBackgroundAlpha or textBackgroundCorner; set by
     * the alpha and corner row clicks.
     */
    private var currentMode = MODE_ALPHA

    override fun getLayoutId() = R.layout.e_fragment_text_bg_color

    override fun initView(rootView: View) {
        this.editorActivity = activity as? TemplateTextActivity
        this.editorView = editorActivity?.editorView
        this.parent = parentFragment as? TemplateTextFragment
        this.textLayer = editorView?.selectedLayer as? TextLayer

        // With no selected text layer, no listeners are attached and no values are shown.
        if (textLayer == null) {
            return
        }

        view?.findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            parent?.onBackPressed()
        }

        // The seek bar lives in the activity, so this listener replaces whatever listener was
        // there before.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)
            ?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

                }

                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    if (currentMode == MODE_ALPHA) {
                        // Progress 50 gives 255 * 50 / 100 = 127.5, truncated to 127.
                        val mAlpha = (maxAlpha * progress / 100).toInt()
                        textLayer?.textBackgroundAlpha = mAlpha
                        view?.findViewById<AppCompatTextView>(R.id.tv_alpha_value)?.text = progress.toString()
                    } else if (currentMode == MODE_CORNER) {
                        // Progress 50 gives 50 * 50 / 100 = 25.
                        val mCorner = (maxCorner * progress / 100).toInt()
                        textLayer?.textBackgroundCorner = mCorner
                        view?.findViewById<AppCompatTextView>(R.id.tv_corner_value)?.text = progress.toString()
                    }
                }

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

                }
            })

        // The seek bar starts in alpha mode, so it is seeded with the alpha percentage below.
        currentMode = MODE_ALPHA
        // 0 - 100
        val originAlpha = textLayer?.let { ceil(it.textBackgroundAlpha / maxAlpha * 100) } ?: 0f
        // ceil recovers the percent that wrote the alpha: 127 / 255 * 100 = 49.8, rounded up to
        // 50.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(originAlpha)

        val originColor = textLayer?.textBackgroundColor ?: 0
        view?.findViewById<CircleColorView>(R.id.iv_color)?.setTintColor(originColor)

        // 0-100
        val originCorner = textLayer?.let { it.textBackgroundCorner / maxCorner * 100 } ?: 20f
        // Only the label is set here; the seek bar stays on alpha until the corner row is clicked.
        view?.findViewById<AppCompatTextView>(R.id.tv_corner_value)?.text = originCorner.toInt().toString()

        // Each picked color updates both the layer and the swatch in this fragment.
        editorActivity?.colorPickerFragment?.setOnColorChangedListener { color ->
            textLayer?.textBackgroundColor = color
            requireView().findViewById<CircleColorView>(R.id.iv_color).setTintColor(color)
        }

        // The color row toggles the picker, hides the seek bar and clears the alpha and corner
        // selection.
        kotlin.run {
            view?.findViewById<ViewGroup>(R.id.cl_color)?.setOnClickListener {
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE

                requireView().findViewById<ViewGroup>(R.id.cl_alpha).isSelected = false
                requireView().findViewById<ViewGroup>(R.id.cl_corner).isSelected = false

                // The swatch border is accent colored only while the picker is open, and neutral
                // when it is closed.
                if (editorActivity?.colorPickerShowing == true) {
                    editorActivity?.hideColorPicker()
                    requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
                    requireView().findViewById<CircleColorView>(R.id.iv_color)
                        .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: Color.TRANSPARENT)
                } else {
                    editorActivity?.showColorPicker(textLayer?.textBackgroundColor)
                    requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = true
                    requireView().findViewById<CircleColorView>(R.id.iv_color)
                        .setBorderColor(editorActivity?.covertColor(R.color.e_app_accent) ?: Color.TRANSPARENT)
                }
            }
            // The alpha row closes the picker, shows the seek bar and reloads its progress from
            // the layer's current alpha.
            view?.findViewById<ViewGroup>(R.id.cl_alpha)?.setOnClickListener {
                editorActivity?.hideColorPicker()
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE

                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
                requireView().findViewById<ViewGroup>(R.id.cl_corner).isSelected = false

                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: Color.TRANSPARENT)
                requireView().findViewById<ViewGroup>(R.id.cl_alpha).isSelected = true
                currentMode = MODE_ALPHA
                val alpha = ceil((textLayer?.textBackgroundAlpha?.toFloat() ?: 0f) / maxAlpha * 100f)
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(alpha)
            }
            view?.findViewById<ViewGroup>(R.id.cl_corner)?.setOnClickListener {
                editorActivity?.hideColorPicker()
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE

                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color)
                    .setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: Color.TRANSPARENT)
                requireView().findViewById<ViewGroup>(R.id.cl_alpha).isSelected = false
                requireView().findViewById<ViewGroup>(R.id.cl_corner).isSelected = true
                currentMode = MODE_CORNER
                // Same conversion as the seeded corner label, so the bar matches the shown value.
                val corner = textLayer?.let { it.textBackgroundCorner / maxCorner * 100 } ?: 20f
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(corner)
            }

            // 默认点击切换到背景颜色
            view?.findViewById<ViewGroup>(R.id.cl_color)?.post {
                // Posting delays the click until after initView returns, so every row listener is
                // already bound when it runs.
                view?.findViewById<ViewGroup>(R.id.cl_color)?.performClick()
            }
        }

    }

    /**
     * Nothing to load; every value shown is read from the selected layer in initView.
     */
    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
