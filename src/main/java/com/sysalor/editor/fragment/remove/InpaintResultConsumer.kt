/*
 * Takes the inpainted bitmap from an RxJava stream and adds it to the remove view as a new clear
 * item. It then restores the UI: it cancels the countdown job, hides the progress bar and confirm
 * button, unlocks the fragment and dismisses any open exit dialog.
 */
package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import androidx.core.view.isVisible
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.ui.dialog.ExitDialog
import com.sysalor.editor.R
import com.sysalor.editor.view.remove.RemoveItemClear
import io.reactivex.functions.Consumer

class InpaintResultConsumer(private val fragment: RemoveBrushFragment) : Consumer<Bitmap?> {
    override fun accept(bitmap: Bitmap?) {
        fragment.countDownJob?.cancel()
        val removeItem = RemoveItemClear(fragment.removeView)
        // A null bitmap is passed to the item as it is.
        removeItem.setBackground(bitmap)
        fragment.removeView?.addItem(removeItem)
        fragment.view?.findViewById<ConstraintLayout>(R.id.cl_progress_bar)?.let { it.isVisible = false }
        fragment.unLock()
        // Lifts the scale-only mode that startInpaint turns on.
        fragment.removeView?.setEnableOnlyScale(false)

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_go)?.let { it.isVisible = false }

        (fragment.parentFragmentManager.findFragmentByTag("exitDialog") as ExitDialog?)?.dismissAllowingStateLoss()
    }
}
