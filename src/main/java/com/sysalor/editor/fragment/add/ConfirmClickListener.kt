/*
 * Confirms the active function in the add fragment: it logs an analytics event for that function,
 * returns to the parent panel and records an editor step.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R

class ConfirmClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (hostFragment.isTouching()) {
            return
        }
        when (hostFragment.currentFun) {
            3 -> {
                hostFragment.context?.analysis(
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_double_exposure,
                    R.string.anal_save_click1
                )
            }
            4 -> {
                hostFragment.context?.analysis(
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_convert,
                    R.string.anal_save_click1
                )
            }
        }
        // Resets currentFun to -1 before switching; a currentFun other than 3 or 4 logs nothing
        // above.
        hostFragment.currentFun = -1
        hostFragment.switchToParent()

        // Records the current layers as a new editor step; skipped when editorView is null.
        hostFragment.editorView?.let { it.addStepItem(it.layers, true) }
    }
}
