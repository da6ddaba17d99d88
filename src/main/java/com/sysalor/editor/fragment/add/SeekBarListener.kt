/*
 * Routes seek bar changes into the editor. Outside function 5, the bar sets the opacity of the
 * second layer. In function 5, it edits the eraser or restore alpha, feather or size, chosen by
 * the mask option and the layer's mode. Also in function 5, touching the bar turns show mode on
 * until the touch is released, and every change redraws the editor.
 */
package com.sysalor.editor.fragment.add

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.view.editor.layer.AddLayer

class SeekBarListener(private val fragment: AddFragment) :
    GreatSeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
        if (fragment.currentFun == 5) {
            fragment.editorView?.isShowMode = true
            fragment.editorView?.refresh()
        }
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        if (fragment.currentFun == 5) {
            fragment.editorView?.isShowMode = false
            fragment.editorView?.refresh()
        }
    }

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        if (fragment.currentFun != 5) {
            // layer opacity
            val layers = fragment.editorView?.layers
            // A change is ignored unless there are at least two layers; progress 50 gives an alpha
            // of (50 * 2.55).toInt() = 127.
            if (layers != null && layers.size > 1) {
                fragment.editorView?.layers?.get(1)?.layerPaint?.alpha =
                    (progress * 2.55f).toInt()
                fragment.editorView?.refresh()
            }
        } else {
            // The second layer must be an AddLayer or null for this cast to succeed.
            val layer = fragment.editorView?.layers?.get(1) as AddLayer?
            when (fragment.maskOption) {
                3 -> {
                    // Mode 3 writes the eraser setting and mode 4 the restore setting; any other
                    // mode changes nothing but still redraws.
                    when (layer?.mode) {
                        3 -> {
                            fragment.editorView?.maskEraserAlpha = progress * 2.55f
                        }
                        4 -> {
                            fragment.editorView?.maskRestoreAlpha = progress * 2.55f
                        }
                    }
                    fragment.editorView?.refresh()
                }
                1 -> {
                    when (layer?.mode) {
                        3 -> {
                            // Feather is scaled down, so progress 50 stores 20.
                            fragment.editorView?.maskEraserFeather = progress / 2.5f
                        }
                        4 -> {
                            fragment.editorView?.maskRestoreFeather = progress / 2.5f
                        }
                    }
                    fragment.editorView?.refresh()
                }
                0 -> {
                    when (layer?.mode) {
                        3 -> {
                            // Size stores progress as is, so progress 30 gives size 30.
                            fragment.editorView?.maskEraserSize = progress.toFloat()
                        }
                        4 -> {
                            fragment.editorView?.maskRestoreSize = progress.toFloat()
                        }
                    }
                    fragment.editorView?.refresh()
                }
            }
            fragment.editorView?.refresh()
        }
    }
}
