/*
 * Hooks the doodle view's refine gesture into the cutout fragment. The loading overlay is shown
 * before a magic refine and hidden after it, and the refine itself is handed to the view model.
 */
package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import android.graphics.Path
import android.view.View
import android.widget.FrameLayout
import com.sysalor.editor.R
import com.sysalor.editor.view.doodle.DoodleView
import com.sysalor.editor.view.doodle.gesture.DoodleOnRefineTouchGestureListener
import io.reactivex.Single

class RefineTouchListener(
    doodleView: DoodleView,
    iSelectionListener: DoodleOnRefineTouchGestureListener.ISelectionListener?,
    private val fragment: CutoutFragment
) : DoodleOnRefineTouchGestureListener(doodleView, iSelectionListener) {
    override fun beforeMagicRefine() {
        // Safe calls leave the overlay untouched when the fragment has no view.
        fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.visibility = View.VISIBLE
    }

    override fun afterMagicRefine() {
        fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.visibility = View.GONE
    }

    override fun magicRefine(
        srcRefine: Bitmap,
        path: Path,
        mask: Bitmap
    ): Single<Bitmap> {
        // Brush size is turned into image pixels by dividing it by the view's total scale, so size
        // 40 at scale 2 gives 20; without a doodle view, 40 and 1 are used.
        return fragment.viewModel.manualRefine(
            (fragment.doodleView?.size ?: 40f) / (fragment.doodleView?.allScale ?: 1f),
            fragment.sourceBitmap,
            srcRefine,
            path,
            mask
        )
    }
}
