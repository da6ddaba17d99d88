/*
 * Offers perspective, horizontal flip, vertical flip and rotation for the sticker layer selected
 * in the given editor view. initView casts the activity, the parent fragment and the selected
 * layer without checks, so this fragment must only be shown when they are an EditorActivity, an
 * EditorStickerFragment and a StickerLayer. Flip and rotate act on the layer at once. Perspective
 * instead puts both the editor and the layer into a perspective mode, which the back button resets
 * to DEFAULT before returning to the parent's home.
 */
package com.sysalor.editor.fragment.stickerlayer

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorStickerFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.StickerLayer

class StickerConvertFragment constructor(var editorView: EditorView) : BaseFragment() {
    private lateinit var parentFragment: EditorStickerFragment
    private lateinit var editorActivity: EditorActivity
    private var stickerLayer: StickerLayer ? = null

    override fun getLayoutId() = R.layout.e_fragment_sticker_convert

    override fun initView(rootView: View) {
        this.editorActivity = activity as EditorActivity
        this.parentFragment = getParentFragment() as EditorStickerFragment
        this.stickerLayer = editorView.selectedLayer as StickerLayer

        // All four options start unselected each time the view is built.
        requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_h_flip).isSelected = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_v_flip).isSelected = false
        requireView().findViewById<ConstraintLayout>(R.id.cl_rotate).isSelected = false

        editorActivity.findViewById<GreatSeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object :GreatSeekBar.OnSeekBarChangeListener{
            override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {
            }

            override fun onProgressChanged(greatSeekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                if (funMode == 0) {
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).setOnClickListener {
            funMode = 0
            requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).isSelected = true
            // Perspective is adjusted on the canvas itself, so the shared seek bar is hidden.
            editorActivity.findViewById<GreatSeekBar>(R.id.seek_bar).visibility = View.GONE
            editorView.currFun = EditorView.Fun.PERSPECTIVE
            stickerLayer?.currFun = StickerLayer.Fun.STICKER_PERSPECTIVE
            // Shows the quadrilateral overlay in place of the location marker while in perspective
            // mode.
            stickerLayer?.isShowLocation = false
            stickerLayer?.isShowQuadrilateral = true
            editorView.refresh()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_h_flip).setOnClickListener {
            // funMode only records the last option tapped; each tap on flip or rotate applies its
            // change once more.
            funMode = 1
            stickerLayer?.flip(-1f, 1f)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_v_flip).setOnClickListener {
            funMode = 2
            stickerLayer?.flip(1f, -1f)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_rotate).setOnClickListener {
            funMode = 3
            stickerLayer?.rotate(90f)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            // The layer's mode must go back to DEFAULT here, or it would keep the perspective mode
            // set above after leaving.
            stickerLayer?.currFun = StickerLayer.Fun.DEFAULT
            editorActivity.hideColorPicker()
            editorActivity.findViewById<GreatSeekBar>(R.id.seek_bar).visibility = View.GONE
            parentFragment.switchToHome()
        }
    }

    /**
     * Starts at 0, the perspective option, and is read by the seek bar listener.
     */
    private var funMode = 0

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
