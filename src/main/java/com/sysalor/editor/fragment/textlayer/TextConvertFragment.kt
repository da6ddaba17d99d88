/*
 * Gives a selected text layer its transform tools: perspective, horizontal flip, vertical flip, a
 * 90-degree rotation and bending. Each tool is driven by a tap on its row. The host activity's
 * editor view, the parent text fragment and the selected text layer are looked up once in
 * initView, and every handler reuses them. funMode records the last tool tapped, and the
 * activity's shared seek bar changes the layer only while funMode is 4, the bend tool.
 */
package com.sysalor.editor.fragment.textlayer

import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlinx.android.synthetic.main.e_fragment_text_convert.*

class TextConvertFragment : BaseFragment() {
    private var editorTextFragment: EditorTextFragment? = null
    private var textLayer: TextLayer? = null
    // Last tool tapped: 0 perspective, 1 horizontal flip, 2 vertical flip, 3 rotate, 4 bend. It
    // starts at 0 even though no row is selected yet.
    private var funMode = 0
    private var editorView: EditorView? = null
    private var editorActivity: EditorActivity? = null

    override fun loadData() {

    }

    override fun getLayoutId() = R.layout.e_fragment_text_convert

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        editorTextFragment = parentFragment as? EditorTextFragment
        // This layer is captured once, so if another layer is selected later, these handlers still
        // act on this one.
        textLayer = editorView?.selectedLayer as? TextLayer

        // Every tool row starts unselected each time the view is built.
        cl_perspective?.isSelected = false
        cl_bend?.isSelected = false
        cl_h_flip?.isSelected = false
        cl_v_flip?.isSelected = false
        cl_rotate?.isSelected = false

        iv_child_back?.setOnClickListener {
            editorTextFragment?.onBackPressed()
        }
        // The seek bar is found through the activity rather than this fragment's layout, so it is
        // shared with the rest of the editor screen.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(verticalGreatSeekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Drags are ignored unless bend is the last tool tapped, so after flip or rotate
                // the seek bar no longer bends the text.
                if (fromUser) {
                    if (funMode == 4) {
                        // 文字 弯曲
                        var resultValue = progress * 7.2f - 360
                        // Progress maps linearly to an angle, 7.2 per step starting at -360:
                        // progress 50 gives 0 and 25 gives -180. The ends are pulled just inside
                        // ±360, so 100, which gives 360, becomes 359.99.
                        if (resultValue >= 360) {
                            resultValue = 359.99f
                        }

                        if (resultValue <= -360) {
                            resultValue = -359.99f
                        }
                        textLayer?.setTextBendValue(resultValue)
                    }
                }

            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

            }
        })

        // Perspective hides the seek bar and switches both the editor view and the layer into
        // perspective mode. It shows the quadrilateral instead of the location marker, then
        // redraws.
        cl_perspective?.setOnClickListener {
            funMode = 0
            cl_bend.isSelected = false
            cl_perspective.isSelected = true

            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.GONE
            editorView?.currFun = EditorView.Fun.PERSPECTIVE
            textLayer?.currFun = TextLayer.Fun.TEXT_PERSPECTIVE
            textLayer?.isShowLocation = false
            textLayer?.isShowQuadrilateral = true
            editorView?.refresh()
        }
        // Flip, vertical flip and rotate act at once and drop any perspective or bend mode back to
        // DEFAULT in both the editor view and the layer.
        cl_h_flip?.setOnClickListener {
            cl_bend.isSelected = false
            cl_perspective.isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            funMode = 1
            textLayer?.flip(-1f, 1f)
        }
        cl_v_flip?.setOnClickListener {
            cl_bend.isSelected = false
            cl_perspective.isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            funMode = 2
            textLayer?.flip(1f, -1f)
        }
        cl_rotate?.setOnClickListener {
            cl_bend.isSelected = false
            cl_perspective.isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            funMode = 3
            textLayer?.rotate(90f)
        }
        cl_bend?.setOnClickListener {
            // Tapping bend again while it is selected does nothing, so the seek bar keeps its
            // current position.
            if (cl_bend.isSelected) {
                return@setOnClickListener
            }
            cl_bend.isSelected = false
            cl_perspective.isSelected = false
            editorView?.currFun = EditorView.Fun.DEFAULT
            textLayer?.currFun = TextLayer.Fun.DEFAULT
            funMode = 4
            cl_bend.isSelected = true
            cl_perspective.isSelected = false
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            // This is the inverse of the drag mapping: a bend of 0 gives progress 50 and 180 gives
            // 75. With no layer, the fallback of 1 gives about 50.14.
            val progress = ((textLayer?.bendValue ?: 1f) + 360) / 7.2f
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress = progress
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
