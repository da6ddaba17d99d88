/*
 * Handles a failed cut-bitmap result by hiding the fragment's loading view, if the fragment still
 * has a view.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import io.reactivex.functions.Consumer
import com.sysalor.editor.R

internal class BlurFragmentCutBitmapErrorConsumer(private val fragment: BlurFragment) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        fragment.view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
    }
}
