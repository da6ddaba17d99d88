/*
 * Drives mask editing of the editor's selected layer from a bottom panel: eraser and restore set
 * the layer's mode and the panel's selection, reverse flips the mask, and shape opens a child
 * shape fragment whose updates are written straight onto the layer. initView takes the host
 * EditorActivity and its EditorView, and when the host is another activity those stay null, so
 * most handlers do nothing. Showing the panel toggles the activity's mask bars, reports the entry
 * source and re-selects the eraser after layout. Back first closes an open shape child, turning
 * the shape into the mask, and only otherwise asks the activity to hide this panel.
 */
package com.sysalor.editor.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.viewholder.dimenToInt
import com.sysalor.editor.fragment.shape.EditorShapeFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.CImageLayer
import com.sysalor.editor.view.editor.layer.Layer

class EditorMaskFragment : BaseFragment() {
    private var editorView: EditorView? = null
    private var activity: EditorActivity? = null
    private var enterFrom = ""

    override fun getLayoutId() = R.layout.e_layout_mask

    override fun initView(rootView: View) {
        activity = (getActivity() as? EditorActivity)
        editorView = activity?.editorView
        // Eraser and restore each select their own icon and label and clear the other two pairs,
        // so only one tool reads as selected; the reverse pair is cleared here but never set,
        // because reverse is a one-off action.
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_eraser).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_eraser).isSelected = true
            requireView().findViewById<ImageView>(R.id.iv_restore).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_restore).isSelected = false
            requireView().findViewById<ImageView>(R.id.iv_reverse).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_reverse).isSelected = false

            editorView?.selectedLayer?.apply {
                // The mode is assigned before onModeChangedListener runs, and refresh comes last,
                // so the redraw sees the new mode.
                mode = Layer.MODE_MASK_ERASER

                onModeChangedListener?.invoke(Layer.MODE_MASK_ERASER)
                editorView?.refresh()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_restore).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_eraser).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_eraser).isSelected = false
            requireView().findViewById<ImageView>(R.id.iv_restore).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_restore).isSelected = true
            requireView().findViewById<ImageView>(R.id.iv_reverse).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_reverse).isSelected = false

            editorView?.selectedLayer?.apply {
                mode = Layer.MODE_MASK_RESTORE

                onModeChangedListener?.invoke(Layer.MODE_MASK_RESTORE)
                editorView?.refresh()
            }
        }

        // Reverse acts only on the selected layer, but the view is refreshed even when no layer is
        // selected.
        requireView().findViewById<ConstraintLayout>(R.id.cl_reverse)?.setOnClickListener {
            editorView?.selectedLayer?.apply {
                reverseMask()
            }
            editorView?.refresh()
        }

        // select the eraser by default
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser)?.post(object : Runnable {
            override fun run() {
                // The post defers the click until the view has been laid out; the nullable view
                // lookup skips the click if the view is gone by then.
                view?.findViewById<ConstraintLayout>(R.id.cl_eraser)?.performClick()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).setOnClickListener {
            // Opening the shape child hides the seek bar and the mask icon; onBackPressed shows
            // both again when the child is popped.
            activity?.findViewById<ConstraintLayout>(R.id.cl_options_seek_bar)?.visibility = View.GONE
            activity?.hideIvMask()
            val fragment = EditorShapeFragment.newInstance()
            fragment.setOnCloseListener {
                onBackPressed()
            }
            fragment.setOnShapeUpdateListener {
                editorView?.selectedLayer?.apply {
                    shapeMask = it
                    // The shape is stored before the mode changes, and the view is redrawn once
                    // both are set.
                    mode = 5
                }
                editorView?.refresh()
            }
            // The child goes on the back stack so that onBackPressed can tell from
            // backStackEntryCount that a shape panel is open.
            childFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_shape_fragment_container, fragment, null)
                    .addToBackStack("ShapeFragment")
                    .commit()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).apply {
            (layoutParams as ConstraintLayout.LayoutParams).run {
                // The end margin comes from a dimension resource, converted through the
                // application context rather than the fragment's.
                marginEnd = R.dimen.x42.dimenToInt(BaseContext.instance.context)
                layoutParams = this
            }
        }
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setEnterFrom(enterFrom: String) {
        this.enterFrom = enterFrom
    }

    override fun onBackPressed() {
        // With a shape child open, the shape is turned into the mask, the bars and eraser are
        // restored, and the child is popped at once; e.g. a count of 1 drops to 0, so the next
        // back hides the panel through the activity.
        if (childFragmentManager.backStackEntryCount >= 1) {
            editorView?.selectedLayer?.shapeToMask()
            editorView?.refresh()
            activity?.findViewById<ConstraintLayout>(R.id.cl_options_seek_bar)?.visibility = View.VISIBLE
            activity?.showIvMask()
            view?.findViewById<ConstraintLayout>(R.id.cl_eraser)?.performClick()
            childFragmentManager.popBackStackImmediate()
        } else {
            activity?.hideMaskFragment(enterFrom)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        view?.findViewById<ConstraintLayout>(R.id.cl_mask)?.visibility = if (!hidden) View.VISIBLE else View.GONE
        if(hidden){
            activity?.findViewById<ConstraintLayout>(R.id.cl_mask_top_bar)?.visibility = View.GONE
            activity?.findViewById<ConstraintLayout>(R.id.cl_options_seek_bar)?.visibility = View.GONE
        }else{
            activity?.findViewById<ConstraintLayout>(R.id.cl_mask_top_bar)?.visibility = View.VISIBLE
            activity?.findViewById<ConstraintLayout>(R.id.cl_options_seek_bar)?.visibility = View.VISIBLE
        }
        // The entry source is reported and then cleared, so one setEnterFrom value is reported
        // only once; a call with no source set reports nothing.
        if (enterFrom.isNotEmpty()) {
            context?.analysis(enterFrom)
            enterFrom = ""
        }

        editorView?.selectedLayer?.apply {
            // Location and quadrilateral overlays are on only while this panel is hidden.
            isShowLocation = hidden
            isShowQuadrilateral = hidden
            // The auto control is offered only for CImageLayer selections.
            if(this is CImageLayer){
                requireView().findViewById<ConstraintLayout>(R.id.cl_auto).visibility = View.VISIBLE
            }else{
                requireView().findViewById<ConstraintLayout>(R.id.cl_auto).visibility = View.GONE
            }
        }

        editorView?.refresh()
        // Each time the panel is shown the tool resets to eraser, again after layout.
        if (!hidden) {
            view?.findViewById<ConstraintLayout>(R.id.cl_eraser)?.post(object : Runnable {
                override fun run() {
                    view?.findViewById<ConstraintLayout>(R.id.cl_eraser)?.performClick()
                }
            })
        }
    }

}
