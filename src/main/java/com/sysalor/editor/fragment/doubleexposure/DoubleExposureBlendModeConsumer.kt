/*
 * Receives the loaded blend-mode list, fills the fragment's adapter, highlights the fusion view's
 * current mode, then hides the loading view; each step is skipped when its target is null.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View
import com.sysalor.editor.R
import com.sysalor.editor.bean.DoubleExpBlendModeBean
import io.reactivex.functions.Consumer

internal class DoubleExposureBlendModeConsumer(private val fragment: DoubleExposureFragment) : Consumer<List<DoubleExpBlendModeBean>> {
    override fun accept(t: List<DoubleExpBlendModeBean>?) {
        fragment.blendModeAdapter?.setList(t)
        // Runs after setList so the selection applies to the new list.
        fragment.blendModeAdapter?.select(fragment.fusionView?.currentMode)
        fragment.view?.findViewById<View>(R.id.view_loading)?.apply {
            visibility = View.GONE
        }
    }
}
