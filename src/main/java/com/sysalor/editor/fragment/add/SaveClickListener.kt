/*
 * Saves the edited image off the main thread: shows the loading view, renders on the default
 * dispatcher into BitmapCache, then calls finishAfterLoading on the main thread.
 */
package com.sysalor.editor.fragment.add

import androidx.core.view.isVisible
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Taps during a touch are ignored, so neither analytics nor the save happen.
        if (hostFragment.isTouching()) {
            return
        }
        hostFragment.context?.analysis(
            R.string.anal_editor,
            R.string.anal_add,
            R.string.anal_save_click1
        )
        hostFragment.view?.findViewById<View?>(R.id.view_loading)?.let {
            it.isVisible = true
        }
        hostFragment.launch(Dispatchers.Default) {
            // Stores null when editorView is null, and finishAfterLoading still runs.
            BitmapCache.outputBitmap = hostFragment.editorView?.save()

            withContext(Dispatchers.Main) {
                hostFragment.finishAfterLoading()
            }
        }
    }
}
