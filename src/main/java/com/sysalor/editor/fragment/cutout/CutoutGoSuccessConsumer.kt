/*
 * Handles a cutout result from the Rx stream. Both dialogs are always torn down and the go button
 * is re-enabled. A usable bitmap is added to the doodle view as a DoodleCutoutBitmap item,
 * followed by a switch to erase mode. Otherwise the same error toast as CutoutGoErrorConsumer is
 * shown.
 */
package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.doodle.DoodleCutoutBitmap
import io.reactivex.functions.Consumer

class CutoutGoSuccessConsumer(
    private val fragment: CutoutFragment
) : Consumer<Bitmap?> {
    override fun accept(bitmap: Bitmap?) {
        fragment.dialog?.dismiss()
        fragment.dialog = null
        val iv_go = fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_go)
        // The button is re-enabled in both outcomes so another cutout can be started.
        iv_go.isEnabled = true
        fragment.dismissCutoutImageWaitDialog()
        if (BitmapUtil.isUseful(bitmap)) {
            ToastUtil.longBottom(R.string.picture_completed)
            with(
                DoodleCutoutBitmap(
                    fragment.doodleView,
                    bitmap
                )
            ) {
                // Clears the redo history so undone steps cannot be reapplied over the new cutout,
                // and only then commits the item.
                fragment.doodleView?.clearItemRedoStack()
                fragment.doodleView?.markItemToOptimizeDrawing(this)
                fragment.doodleView?.notifyItemFinishedDrawing(this)
            }
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_erase)
                .performClick()
        } else {
            ToastUtil.shortCenter(R.string.picture_cut_2)
        }
    }
}
