/*
 * Opens the cutout tutorial through TutorialServiceWrap on the parent fragment manager, skipping
 * taps made while the doodle view is scrolling.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap

class CutoutFragmentTutorialClickListener(private val fragment: CutoutFragment):View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.doodleView?.isScrolling == true) {
            return
        }
        val parentFragmentManager = fragment.parentFragmentManager
        TutorialServiceWrap.showTutorial(parentFragmentManager, "TutorialsCutout")
    }
}
