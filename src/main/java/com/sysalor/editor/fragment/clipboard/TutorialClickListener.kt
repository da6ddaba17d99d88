/*
 * Opens the clipboard tutorial in the parent fragment manager under the TutorialsClipboard key,
 * skipping clicks while the fragment reports an ongoing touch.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap

class TutorialClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        TutorialServiceWrap.showTutorial(
            fragment.parentFragmentManager,
            "TutorialsClipboard"
        )
    }
}
