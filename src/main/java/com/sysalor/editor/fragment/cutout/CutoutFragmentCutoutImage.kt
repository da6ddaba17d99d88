/*
 * Cuts out the fragment's source bitmap on the IO dispatcher, using either the view model's
 * service call or its local smart cut. A non-null result is added to the doodle view as a
 * DoodleCutoutBitmap item, and then erase mode is selected. The wait dialog is dismissed in both
 * outcomes.
 */
package com.sysalor.editor.fragment.cutout

import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R
import com.sysalor.editor.view.doodle.DoodleCutoutBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CutoutFragment.cutoutImage(useServiceCutoutImage: Boolean) {
    // Cut out either through the remote service or the local smart cut, off the main thread
    val resultBitmap = withContext(Dispatchers.IO) {
        if (useServiceCutoutImage) {
            viewModel.serviceCutoutImage(sourceBitmap)
        } else {
            // On the local path, a null source bitmap yields null and ends in the else branch.
            sourceBitmap?.let {
                viewModel.tlSmartCutKt(it)
            }
        }
    }
    if (resultBitmap != null) {
        dismissCutoutImageWaitDialog()
        with(
            DoodleCutoutBitmap(
                doodleView,
                resultBitmap
            )
        ) {
            doodleView?.apply {
                markItemToOptimizeDrawing(this@with)
                clearItemRedoStack()
                notifyItemFinishedDrawing(this@with)
            }
        }
        // Selects erase mode after the cutout item is committed, the same final step as
        // CutoutGoSuccessConsumer.
        requireView().findViewById<ConstraintLayout>(R.id.cl_erase).performClick()
    } else {
        dismissCutoutImageWaitDialog()
    }
}
