/*
 * Edits the stroke of the selected text layer: its width and alpha through the activity's shared
 * seek bar, and its color through the activity's color picker. A single seek bar listener
 * dispatches on mode, and a listener on the picker writes the stroke color and tints the swatch.
 * Three tabs set mode, toggle their selected states and show either the seek bar or the picker.
 * The width tab is clicked after layout so it opens first, and none of these handlers are set when
 * the selected layer is not a text layer.
 */
package com.sysalor.editor.fragment.textlayer

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.extension.covertColor
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.CircleColorView
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer

internal class TextStrokeFragment : BaseFragment() {
    private var editorActivity: EditorActivity? = null
    private var editorView: EditorView? = null
    private var textLayer: TextLayer? = null
    /**
     * Selected tab: 0 is width, 1 is color and 2 is alpha. The seek bar listener acts only on 0
     * and 2, so moves made while the color tab is active are ignored.
     */
    private var mode = 0

    override fun getLayoutId() = R.layout.e_fragment_text_stroke

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView

        val layer = editorView?.selectedLayer
        textLayer = layer as? TextLayer
        // Returning here leaves the back button, seek bar, picker and tabs without handlers from
        // this fragment.
        if (textLayer == null) {
            return
        }
        view?.findViewById<View>(R.id.iv_child_back)?.apply {
            setOnClickListener {
                (parentFragment as? EditorTextFragment)?.onBackPressed()
            }
        }

        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
            setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    when (mode) {
                        0 -> {
                            textLayer?.apply {
                                // Seek bar progress is five times the stroke width, so progress 10
                                // gives a width of 2.0; the width tab reverses this when it syncs
                                // the bar.
                                textStrokeWidth = progress / 5f
                            }

                            view?.findViewById<TextView>(R.id.tv_width_value)?.apply {
                                text = progress.toString()
                            }
                        }

                        2 -> {
                            textLayer?.apply {
                                // Maps progress to alpha with rounding: 50 gives 50*2.55+0.5 =
                                // 128.0, stored as 128, and 100 gives 255.5, truncated to 255.
                                textStrokeAlpha = (progress * 2.55 + 0.5f).toInt()
                            }

                            view?.findViewById<TextView>(R.id.tv_alpha_value)?.apply {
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

        editorActivity?.apply {
            colorPickerFragment?.apply {
                // The picker belongs to the activity. This listener writes each chosen color to
                // the layer and repaints the swatch so the two stay in step.
                setOnColorChangedListener {
                    textLayer?.apply {
                        setTextStrokeColor(it)
                    }

                    this@TextStrokeFragment.view!!.findViewById<CircleColorView>(R.id.iv_color).apply {
                        setTintColor(it)
                    }
                }
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_width)?.apply {
            setOnClickListener {
                // The picker is closed first so that only the seek bar is shown while width is
                // being edited.
                editorActivity?.hideColorPicker()

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_width).apply {
                    isSelected = true
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_color).apply {
                    isSelected = false
                }

                view!!.findViewById<CircleColorView>(R.id.iv_color).apply {
                    // Restores the neutral border; the accent border marks the swatch only while
                    // the color tab has the picker open. If the activity is gone, 0 is used
                    // instead.
                    setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_alpha).apply {
                    isSelected = false
                }

                mode = 0

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    // Inverse of the width mapping, e.g. a width of 2.0 puts the seek bar at 10.
                    // Mode is set just above, so any progress callback targets width.
                    setProgress((textLayer?.textStrokeWidth ?: 0f) * 5)
                }
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_color)?.apply {
            setOnClickListener {
                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    visibility = View.GONE
                }

                // The seek bar listener does not handle mode 1, and the bar is hidden just above.
                mode = 1

                view!!.findViewById<ConstraintLayout>(R.id.cl_width).apply {
                    isSelected = false
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_alpha).apply {
                    isSelected = false
                }

                // The color tab toggles: a second tap while the picker is open closes it and
                // clears the tab's highlight and accent border.
                if (editorActivity?.colorPickerShowing == true) {
                    editorActivity?.hideColorPicker()

                    view!!.findViewById<ConstraintLayout>(R.id.cl_color).apply {
                        isSelected = false
                    }

                    view!!.findViewById<CircleColorView>(R.id.iv_color).apply {
                        setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)
                    }
                } else {
                    // Opens the picker at the layer's current stroke color and marks both the tab
                    // and the swatch border as active.
                    editorActivity?.showColorPicker(textLayer?.strokeColor)

                    view!!.findViewById<ConstraintLayout>(R.id.cl_color).apply {
                        isSelected = true
                    }

                    view!!.findViewById<CircleColorView>(R.id.iv_color).apply {
                        setBorderColor(editorActivity?.covertColor(R.color.e_app_accent) ?: 0)
                    }
                }
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_alpha)?.apply {
            setOnClickListener {
                editorActivity?.hideColorPicker()

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_width).apply {
                    isSelected = false
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_color).apply {
                    isSelected = false
                }

                view!!.findViewById<CircleColorView>(R.id.iv_color).apply {
                    setBorderColor(editorActivity?.covertColor(R.color.e_color_F4F4F4) ?: 0)
                }

                view!!.findViewById<ConstraintLayout>(R.id.cl_alpha).apply {
                    isSelected = true
                }

                mode = 2

                editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.apply {
                    // Inverse of the alpha mapping with rounding: alpha 128 gives 128/2.55 ≈ 50.2,
                    // plus 0.5 ≈ 50.7. With no layer, 255 is used, which gives 100.5.
                    setProgress((textLayer?.textStrokeAlpha ?: 255) / 2.55f + 0.5f)
                }
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_width)?.apply {
            // Posted so the click runs after layout, opening the width tab with the seek bar
            // visible and synced to the layer.
            post {
                view?.findViewById<ConstraintLayout>(R.id.cl_width)?.performClick()
            }
        }

        view?.findViewById<CircleColorView>(R.id.iv_color)?.apply {
            // The swatch starts at the layer's stroke color, or black if there is no layer; after
            // that, only the picker listener changes it.
            setTintColor(textLayer?.strokeColor ?: Color.BLACK)
        }
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
