/*
 * Switches the remove view to the eraser pen when the eraser button is tapped, ignoring the tap
 * while a touch is in progress or if the same view was tapped within 600 ms.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.util.ClickUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.remove.RemovePen
import com.sysalor.editor.view.remove.gesture.OnEraserTouchGestureListener

class EraserClickListener(private val fragment: RemoveBrushFragment) : View.OnClickListener {
     override fun onClick(v: View) {
        //判断正在移除过程中
        if (fragment.isTouching()) {
            return
        }

        if (ClickUtil.isFastDoubleClick(v.id, 600L)) {
            return
        }
        // The brush and eraser rows are toggled together so only the eraser row ends up selected.
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_remove_brush).isSelected = false
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_remove_brush_eraser).isSelected = true
        fragment.removeView?.setPen(RemovePen.ERASER)
        // The eraser gets its own touch detector, bound under the ERASER pen key.
        fragment.removeView?.bindTouchDetector(RemovePen.ERASER, TouchDetector(fragment.context, OnEraserTouchGestureListener(fragment.removeView)))
        // Posted rather than run directly, so the runnable executes on a later pass of the view's
        // message queue.
        fragment.removeView?.post (fragment.enablePreviewSizeRunnable)
    }
}
