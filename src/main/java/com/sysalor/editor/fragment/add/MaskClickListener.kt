/*
 * Toggles the mask on tap: when pendingFlag is false it shows the mask, when true it exits it, and
 * afterwards it flips the flag. Taps are ignored while the fragment reports touching, and an
 * analytics event is logged.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R

internal class MaskClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(it: View) {
        if (fragment.isTouching()) return
        fragment.context?.run {
            analysis(R.string.anal_add_1)
        }

        if (fragment.pendingFlag) {
            fragment.exitMask()
        } else {
            fragment.showMask()
        }

        fragment.pendingFlag = !fragment.pendingFlag
    }
}
