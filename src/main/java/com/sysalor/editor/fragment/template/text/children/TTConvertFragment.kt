/*
 * Drives the transform panel for the text layer currently selected in the editor: perspective,
 * horizontal and vertical mirroring, 90-degree rotation and bending. initView wires each option's
 * click handler and a seek bar owned by the hosting activity. Each handler stores a mode number in
 * currentMode and switches the function state of both the editor view and the text layer. The seek
 * bar listener reads currentMode, so moving the slider changes the layer only after bend has set
 * it to 4. The back control hands navigation to the parent text fragment.
 */
package com.sysalor.editor.fragment.template.text.children

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

class TTConvertFragment : BaseFragment() {

    private var editorView: EditorView? = null
    private var editorActivity: TemplateTextActivity? = null
    private var parent: TemplateTextFragment? = null
    /**
     * Captured once in initView from the editor's selected layer; it is null when that layer isn't
     * a TextLayer, and then every text operation below is skipped by the safe calls.
     */
    private var textLayer: TextLayer? = null

    /**
     * Last chosen option: 0 perspective, 1 horizontal flip, 2 vertical flip, 3 rotate, 4 bend.
     * Only the value 4 is read, by the seek bar listener.
     */
    private var currentMode = 0

    override fun initView(rootView: View) {

        editorActivity = activity as? TemplateTextActivity
        editorView = editorActivity?.editorView

        parent = parentFragment as? TemplateTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        // All five options start unselected each time the view is built.
        view?.findViewById<ViewGroup>(R.id.cl_perspective)?.isSelected = false
        view?.findViewById<ViewGroup>(R.id.cl_bend)?.isSelected = false
        view?.findViewById<ViewGroup>(R.id.cl_h_flip)?.isSelected = false
        view?.findViewById<ViewGroup>(R.id.cl_v_flip)?.isSelected = false
        view?.findViewById<ViewGroup>(R.id.cl_rotate)?.isSelected = false

        // back
        view?.findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            parent?.onBackPressed()
        }

        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {

            setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // Ignores programmatic changes, such as the setProgress done when bend is
                    // chosen, so restoring the slider does not reapply the bend.
                    if (!fromUser) return

                    when {
                        currentMode == 4 -> { // BEND
                            // Maps progress linearly onto bend degrees with 50 as the straight
                            // midpoint: progress 50 gives 0 and 75 gives 180. Progress 0 and 100
                            // give -360 and 360, which are then clamped just inside that range.
                            var bendValue = progress * 7.2f - 360
                            if (bendValue >= 360) bendValue = 359.99f

                            if (bendValue <= -360) bendValue = -359.99f
                            textLayer?.setTextBendValue(bendValue)
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}
                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {}

            })
        }

        // 透视
        view?.findViewById<ViewGroup>(R.id.cl_perspective)?.setOnClickListener {
            currentMode = 0

            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = true

            // Perspective uses no slider, so it is hidden; the layer shows its quadrilateral
            // instead of its location marker.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE

            editorView?.currFun = EditorView.Fun.PERSPECTIVE
            textLayer?.currFun = TextLayer.Fun.TEXT_PERSPECTIVE
            textLayer?.isShowLocation = false
            textLayer?.isShowQuadrilateral = true
            editorView?.refresh()

        }

        //水平镜像
        view?.findViewById<ViewGroup>(R.id.cl_h_flip)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT

            currentMode = 1
            // An sx of -1 mirrors across the vertical axis; the vertical flip below uses an sy of
            // -1 instead.
            val sx = -1f
            val sy = 1f
            textLayer?.flip(sx, sy)
        }

        //垂直镜像

        view?.findViewById<ViewGroup>(R.id.cl_v_flip)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            currentMode = 2
            val sx = 1f
            val sy = -1f
            textLayer?.flip(sx, sy)
        }

        // 旋转
        view?.findViewById<ViewGroup>(R.id.cl_rotate)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            currentMode = 3
            textLayer?.rotate(90f)
        }

        // 弯曲
        view?.findViewById<ViewGroup>(R.id.cl_bend)?.setOnClickListener {
            // Choosing bend again while it is already selected does nothing, so the slider
            // position is not reset.
            if(requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected) {
                return@setOnClickListener
            }

            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = false
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            currentMode = 4

            requireView().findViewById<ConstraintLayout>(R.id.cl_bend).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            // Inverse of the listener's mapping: a bendValue of 0 puts the slider at 50 and 180
            // puts it at 75. With no text layer, the fallback 1f gives about 50.14.
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(
                ((((textLayer?.bendValue?:1f) + 360) /7.2f))
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.e_fragment_text_convert

    override fun loadData() {
    }

}
