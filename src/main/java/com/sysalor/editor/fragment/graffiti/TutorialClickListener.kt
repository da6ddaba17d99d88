/*
 * On a click, shows the graffiti tutorial through the tutorial service, using the parent fragment
 * manager.
 */
package com.sysalor.editor.fragment.graffiti

import android.view.View
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap

internal class TutorialClickListener(private val fragment: GraffitiFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        TutorialServiceWrap.showTutorial(fragment.parentFragmentManager, "TutorialsGraffiti")
    }
}
