/*
 * Closes a child panel of the add screen unless a touch is active: it logs a page-close analytics
 * event for function 3 or 4, clears the current function, returns to the parent panel and records
 * the current layers as a new step.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R

class ChildBackClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }

        // Any other function value logs nothing, but the panel is still closed below.
        when (fragment.currentFun) {
            4 -> {
                fragment.context?.let {
                    analysis(
                        it,
                        R.string.anal_editor,
                        R.string.anal_add,
                        R.string.anal_convert,
                        R.string.anal_page_close
                    )
                }
            }
            3 -> {
                fragment.context?.let {
                    analysis(
                        it,
                        R.string.anal_editor,
                        R.string.anal_add,
                        R.string.anal_double_exposure,
                        R.string.anal_page_close
                    )
                }
            }
        }
        fragment.currentFun = -1
        fragment.switchToParent()
        fragment.editorView?.let { it.addStepItem(it.layers, true) }
    }
}
