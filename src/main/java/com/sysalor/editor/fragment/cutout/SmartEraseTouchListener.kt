/*
 * Connects the doodle view's smart eraser gesture to the cutout fragment. beforeSmartErase
 * supplies a writable ARGB_8888 copy of the doodle bitmap. smartErase converts the tool settings
 * and passes them to the view model. afterSmartErase blurs the edges of the result and records it
 * as a drawing item behind a loading overlay.
 */
package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import com.sysalor.editor.R
import com.sysalor.editor.view.doodle.DoodleSmoothBitmap
import com.sysalor.editor.view.doodle.DoodleView
import com.sysalor.editor.view.doodle.gesture.DoodleOnSmartEraserTouchGestureListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SmartEraseTouchListener(
    doodleView: DoodleView,
    private val fragment: CutoutFragment
) : DoodleOnSmartEraserTouchGestureListener(doodleView) {
    override fun beforeSmartErase(): Bitmap? {
        return fragment.doodleView?.doodleBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun smartErase(
        srcErase: Bitmap?,
        maskErase: Bitmap?,
        startX: Float,
        startY: Float
    ) {
        // segType is the smart eraser size in image pixels, so 100 at scale 2 gives 50. modSize
        // scales it by smartEraserBrushSize out of 200. Tolerance is shifted down by 20, so 50
        // becomes 30.
        val segType = (fragment.doodleSize.smartEraserSize / (fragment.doodleView?.allScale ?: 1f)).toInt()
        val modSize =
            ((fragment.doodleSize.smartEraserBrushSize / 200 * segType)).toInt()
        val tol = ((fragment.doodleSize.smartEraserTolerance - 20).toInt())
        // With no source bitmap, nothing is erased.
        if (srcErase != null) {
            fragment.viewModel.smartErase(
                srcErase,
                maskErase,
                startX,
                startY,
                segType,
                modSize,
                tol
            )
        }
    }

    override fun afterSmartErase() {
        fragment.launch {
            fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.visibility =
                View.VISIBLE
            withContext(Dispatchers.IO) {
                // The work runs on a copy of the bitmap. After the edge blur it is registered as a
                // finished item and the redo stack is emptied, so nothing from before can be
                // redone on top of it.
                fragment.doodleView?.doodleBitmap?.copy(Bitmap.Config.ARGB_8888, true)?.let {
                    val currentItem = DoodleSmoothBitmap(fragment.doodleView, it)
                    fragment.viewModel.edgeBlur(it)
                    fragment.doodleView?.markItemToOptimizeDrawing(currentItem)
                    fragment.doodleView?.notifyItemFinishedDrawing(currentItem)
                    fragment.doodleView?.clearItemRedoStack()
                }
            }
            // Keeps the overlay up for another half second before hiding it.
            delay(500)
            fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.visibility =
                View.GONE
        }
    }
}
