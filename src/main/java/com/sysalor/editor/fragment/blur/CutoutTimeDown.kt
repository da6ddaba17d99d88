package com.sysalor.editor.fragment.blur

import android.view.View
import com.sysalor.editor.R
import kotlinx.coroutines.delay

/**
 * After 30 seconds, disposes cutCompositeDisposable and hides the loading view if the view still
 * exists.
 */
suspend fun BlurFragment.cutoutTimeDown() {
    delay(30 * 1000)
    cutCompositeDisposable?.dispose()
    view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
}
