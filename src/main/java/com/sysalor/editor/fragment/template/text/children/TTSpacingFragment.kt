/*
 * Lets the user adjust the row or column spacing of the text layer selected in the host activity's
 * EditorView. It uses a seek bar owned by the activity, not by this fragment. initView resolves
 * the activity, editor view, parent and layer, shows the current values and installs the seek bar
 * listener. It also wires two selectable rows that set spacingMode and load the matching value
 * into the bar. spacingMode is shared state: every progress change reads it to decide which
 * spacing to write.
 */
package com.sysalor.editor.fragment.template.text.children

import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import kotlinx.android.synthetic.main.e_fragment_text_spacing.*

class TTSpacingFragment : BaseFragment() {
    private var editorView: EditorView? = null
    private var editorActivity: TemplateTextActivity? = null
    private var parent: TemplateTextFragment? = null
    // Captured once in initView; if no TextLayer is selected it stays null, so edits are skipped
    // and both labels show 0.
    private var textLayer: TextLayer? = null

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_text_spacing
    }

    override fun initView(rootView: View) {
        editorActivity = activity as? TemplateTextActivity
        editorView = editorActivity?.editorView
        parent = parentFragment as? TemplateTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        // Shown truncated to an integer, so a spacing of 2.7 displays as "2".
        tv_row_value?.text = "${textLayer?.rowSpacing?.toInt() ?: 0}"
        tv_cols_value?.text = "${textLayer?.colSpacing?.toInt() ?: 0}"

        iv_child_back?.setOnClickListener {
            parent?.onBackPressed()
        }
        // Replaces any listener already set on the activity's seek bar.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)
                ?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                        // Modes other than 0 or 1 change nothing.
                        when (spacingMode) {
                            0 -> {
                                // Progress is used directly as spacing, so progress 12 sets a row
                                // spacing of 12f.
                                textLayer?.setRowSpacing(progress.toFloat())
                                tv_row_value?.text = "$progress"
                            }
                            1 -> {
                                textLayer?.setColsSpacing(progress.toFloat())
                                tv_cols_value?.text = "$progress"
                            }
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}
                    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {}
                })
        cl_row?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            cl_cols.isSelected = false
            cl_row.isSelected = true
            // Mode is set before the progress assignment, so if the bar reports that change, it is
            // written to rows rather than columns.
            spacingMode = 0
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress = textLayer?.rowSpacing ?: 0f
        }
        cl_cols?.setOnClickListener {
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
            cl_cols.isSelected = true
            cl_row.isSelected = false
            spacingMode = 1
            editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress = textLayer?.colSpacing ?: 0f
        }

        // Posted so the click runs after layout, making row spacing the initial mode and showing
        // the bar.
        cl_row?.post {
            cl_row?.performClick()
        }
    }

    override fun loadData() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 0 edits the row spacing, 1 the column spacing
    private var spacingMode = 0
}
