/*
 * Stores the editor's saved bitmap in the shared cache, then reports success and closes the
 * hosting activity.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.core.view.isVisible
import android.app.Activity
import android.view.View


import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun AtmosphereFragment.saveAndFinish() {
    BitmapCache.outputBitmap = editorView?.save()
    // Only the view and activity calls move to the main thread; the save above runs on the
    // caller's dispatcher.
    withContext(Dispatchers.Main) {
        activity?.setResult(Activity.RESULT_OK)
        view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
        activity?.finish()
    }
}
