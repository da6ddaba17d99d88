/*
 * Lets the user edit the selected text layer's background color, alpha and corner radius. initView
 * finds the activity's editor view and its selected layer. It then wires the activity's shared
 * seek bar, whose listener writes alpha or corner according to currentMode. It also wires three
 * tabs (color, alpha, corner) that swap selection states, show or hide the seek bar and open or
 * close the activity's color picker. When the selected layer is not a TextLayer, nothing is wired.
 */
package com.sysalor.editor.fragment.textlayer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlin.math.ceil

class TextBgColorFragment : BaseFragment() {

    private var editorView: EditorView? = null
    private var editorActivity: EditorActivity? = null
    private var textLayer: TextLayer? = null

    /**
     * Full-scale values that seek bar progress 0..100 is mapped onto: 255 for alpha and 50 for the
     * corner radius.
     */
    private val maxAlpha = 255f
    private val maxCorner = 50f
    private val alphaMode = 1
    private val cornerMode = 2
    // Decides whether the shared seek bar edits the background alpha or the corner radius
    private var currentMode = alphaMode

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        textLayer = editorView?.selectedLayer as? TextLayer
        // Returning here leaves every control without a listener, so the panel does nothing when
        // the selection is not a text layer.
        if (textLayer == null) {
            return
        }
        view?.findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            (parentFragment as? EditorTextFragment)?.onBackPressed()
        }
        // The seek bar belongs to the activity, not to this fragment's layout, so setting the
        // listener here replaces whatever listener another panel installed earlier.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
            setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    val value: Int
                    if (currentMode == alphaMode) {
                        // Percent to alpha, truncated: progress 50 gives 255 * 50 / 100 = 127.5,
                        // stored as 127. The label shows the percentage, not the raw alpha.
                        value = (maxAlpha * progress / 100f).toInt()
                        textLayer?.textBackgroundAlpha = value
                        view?.findViewById<TextView>(R.id.tv_alpha_value)?.text = progress.toString()
                        return
                    } else if (currentMode == cornerMode) {
                        // Percent to radius: progress 40 gives 50 * 40 / 100 = 20.
                        value = (maxCorner * progress / 100f).toInt()
                        textLayer?.textBackgroundCorner = value
                        view?.findViewById<TextView>(R.id.tv_corner_value)?.text = progress.toString()
                    }
                }

                override fun onStartTrackingTouch(gsb: GreatSeekBar?) {}
                override fun onStopTrackingTouch(gsb: GreatSeekBar?) {}
            })
        }
        currentMode = alphaMode
        // Converts the stored alpha back to a percentage, rounding up so it matches the progress
        // that produced it: alpha 127 gives 49.8, ceil gives 50.
        val alpha = textLayer?.let { ceil(it.textBackgroundAlpha / maxAlpha * 100f) } ?: 0f
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(alpha)
        val color = textLayer?.textBackgroundColor ?: 0
        view?.findViewById<CircleColorView>(R.id.iv_color)?.setTintColor(color)
        // Same conversion for the corner, without ceil; toInt truncates it for the label, so
        // radius 20 shows as 40.
        val corner = textLayer?.let { it.textBackgroundCorner / maxCorner * 100f } ?: 20f
        view?.findViewById<TextView>(R.id.tv_corner_value)?.text = corner.toInt().toString()

        // The picker is shared through the activity; each chosen color is written to the layer and
        // tinted onto this panel's swatch.
        editorActivity?.colorPickerFragment?.setOnColorChangedListener {
            textLayer?.textBackgroundColor = it
            requireView().findViewById<CircleColorView>(R.id.iv_color).setTintColor(it)
        }
        // Acts as a toggle. The seek bar is hidden and the other tabs are deselected. A second
        // click while the picker is open closes it and restores the neutral border; otherwise the
        // picker opens seeded with the layer's current color and the swatch border turns accent.
        view?.findViewById<ViewGroup>(R.id.cl_color)?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.cl_alpha).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_corner).isSelected = false
            if (editorActivity?.colorPickerShowing == true) {
                editorActivity?.hideColorPicker()
                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
                requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(
                    editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0
                )
            } else {
                editorActivity?.showColorPicker(textLayer?.textBackgroundColor)
                requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = true
                requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(editorActivity?.covertColor(R.color.e_app_accent) ?: 0)
            }
        }

        // currentMode is switched before setProgress, so any progress callback from the seek bar
        // is applied to alpha, not to the corner.
        view?.findViewById<ViewGroup>(R.id.cl_alpha)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<ViewGroup>(R.id.cl_corner).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)
            it.isSelected = true
            currentMode = alphaMode
            val alphaValue = ceil((textLayer?.textBackgroundAlpha?.toFloat() ?: 0f) / maxAlpha * 100f).toFloat()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(alphaValue)
        }

        // Mirrors the alpha tab but sets corner mode and loads the corner percentage without
        // rounding up.
        view?.findViewById<ViewGroup>(R.id.cl_corner)?.setOnClickListener {
            editorActivity?.hideColorPicker()
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ViewGroup>(R.id.cl_color).isSelected = false
            requireView().findViewById<CircleColorView>(R.id.iv_color).setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)
            requireView().findViewById<ViewGroup>(R.id.cl_alpha).isSelected = false
            it.isSelected = true
            currentMode = cornerMode
            val cornerValue = textLayer?.let { layer -> layer.textBackgroundCorner / maxCorner * 100f } ?: 20f
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(cornerValue)
        }

        // Posting defers the click until the view has been laid out, so the panel opens with the
        // color tab selected and the picker shown.
        view?.findViewById<ViewGroup>(R.id.cl_color)?.post {
            view?.findViewById<ViewGroup>(R.id.cl_color)?.performClick()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_text_bg_color
    }

    override fun loadData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
