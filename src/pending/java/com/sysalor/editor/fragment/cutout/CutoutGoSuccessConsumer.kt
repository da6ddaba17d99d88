package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.doodle.DoodleCutoutBitmap
import io.reactivex.functions.Consumer

/**
 * Handles the cutout result. Both dialogs close and the go button is re-enabled before the bitmap
 * is checked, so this happens even for an unusable result.
 */
class CutoutGoSuccessConsumer(
    private val outer: CutoutGoClickOuter
) : Consumer<Bitmap?> {
    override fun accept(bitmap: Bitmap?) {
        outer.owner.fragment.dialog?.dismiss()
        outer.owner.fragment.dialog = null
        val iv_go = outer.owner.fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_go)
        iv_go.isEnabled = true
        outer.owner.fragment.dismissCutoutImageWaitDialog()
        // A usable bitmap becomes a new doodle item with the redo history cleared, then the erase
        // panel is selected. Otherwise only a failure toast is shown.
        if (BitmapUtil.isUseful(bitmap)) {
            ToastUtil.longBottom(R.string.picture_completed)
            with(
                DoodleCutoutBitmap(
                    outer.owner.fragment.doodleView,
                    bitmap
                )
            ) {
                outer.owner.fragment.doodleView?.clearItemRedoStack()
                outer.owner.fragment.doodleView?.markItemToOptimizeDrawing(this)
                outer.owner.fragment.doodleView?.notifyItemFinishedDrawing(this)
            }
            outer.owner.fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_erase)
                .performClick()
        } else {
            ToastUtil.shortCenter(R.string.picture_cut_2)
        }
    }
}
