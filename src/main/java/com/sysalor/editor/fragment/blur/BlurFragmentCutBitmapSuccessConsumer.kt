/*
 * Applies a finished cut bitmap: cancels the fragment's pending timer job, passes the bitmap to
 * the blur view's auto step, then hides the loading view.
 */
package com.sysalor.editor.fragment.blur

import android.graphics.Bitmap
import android.view.View
import io.reactivex.functions.Consumer
import com.sysalor.editor.R

internal class BlurFragmentCutBitmapSuccessConsumer(private val fragment: BlurFragment) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap?) {
        fragment.timerJob?.cancel()
        // Expects a non-null bitmap whenever the blur view exists; a null here throws before the
        // loading view is hidden.
        fragment.blurView?.auto(bitmap!!)
        fragment.view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
    }
}
