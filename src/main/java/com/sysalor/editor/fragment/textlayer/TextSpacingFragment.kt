/*
 * Lets the user edit the row and column spacing of the editor's selected text layer through the
 * activity's shared seek bar. initView reads the layer from the editor view, shows its current
 * spacings, and installs one seek bar listener whose target depends on mode. Tapping the row or
 * column tab sets mode, highlights that tab and moves the seek bar to the layer's stored value. A
 * posted click then opens the row tab once layout is done.
 */
package com.sysalor.editor.fragment.textlayer

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

internal class TextSpacingFragment : BaseFragment() {
    private var editorActivity: EditorActivity? = null
    private var editorView: EditorView? = null
    private var textLayer: TextLayer? = null
    /**
     * Which spacing the shared seek bar edits: 0 writes row spacing and 1 writes column spacing;
     * only the two tab click handlers change it.
     */
    private var mode = 0

    override fun getLayoutId() = R.layout.e_fragment_text_spacing

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView

        val layer = editorView?.selectedLayer
        // Stays null when the selected layer is not a text layer; every later access goes through
        // a safe call, so the labels then show 0 and seek bar moves change nothing.
        textLayer = layer as? TextLayer

        view?.findViewById<TextView>(R.id.tv_row_value)?.apply {
            // The label shows the spacing truncated to a whole number, e.g. a row spacing of 3.7
            // reads as "3".
            text = (textLayer?.rowSpacing ?: 0f).toInt().toString()
        }

        view?.findViewById<TextView>(R.id.tv_cols_value)?.apply {
            text = (textLayer?.colSpacing ?: 0f).toInt().toString()
        }

        view?.findViewById<View>(R.id.iv_child_back)?.apply {
            setOnClickListener {
                (parentFragment as? EditorTextFragment)?.onBackPressed()
            }
        }

        // The seek bar is looked up on the activity rather than in this fragment's layout, so it
        // is shared with other panels, and this listener is what routes its movements to this
        // layer.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
            setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress is written straight through as the spacing and echoed in the
                    // matching label, so the label then shows the integer progress rather than the
                    // layer's float.
                    when (mode) {
                        0 -> {
                            textLayer?.setRowSpacing(progress.toFloat())
                            view?.findViewById<TextView>(R.id.tv_row_value)?.apply {
                                text = progress.toString()
                            }
                        }
                        1 -> {
                            textLayer?.setColsSpacing(progress.toFloat())
                            view?.findViewById<TextView>(R.id.tv_cols_value)?.apply {
                                text = progress.toString()
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                }
            })
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_row)?.apply {
            setOnClickListener {
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_cols).apply {
                    isSelected = false
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_row).apply {
                    isSelected = true
                }
                // Mode is set before the progress is synced, so if setProgress raises
                // onProgressChanged the value goes to row spacing rather than to the previously
                // selected property.
                mode = 0

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    setProgress(textLayer?.rowSpacing ?: 0f)
                }
            }
        }


        view?.findViewById<ConstraintLayout>(R.id.cl_cols)?.apply {
            setOnClickListener {
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_cols).apply {
                    isSelected = true
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_row).apply {
                    isSelected = false
                }

                mode = 1

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    setProgress(textLayer?.colSpacing ?: 0f)
                }
            }
        }

        // Posting defers the click until the view is attached and laid out, so the row tab starts
        // selected with the seek bar visible and holding the row spacing.
        view?.findViewById<ConstraintLayout>(R.id.cl_row)?.apply {
            post {
                view?.findViewById<ConstraintLayout>(R.id.cl_row)?.performClick()
            }
        }
    }

    override fun loadData() {
    }

    /**
     * Drops the layer reference before the base class tears down the view, so the fragment no
     * longer points at the layer once its views are gone.
     */
    override fun onDestroyView() {
        textLayer = null
        super.onDestroyView()
    }
}
