/*
 * Exports the blurred image from a coroutine on the fragment's lifecycle scope, so the work is
 * cancelled with that lifecycle. It shows the loading view and renders the result on the IO
 * dispatcher. It then either hands the result back to the calling activity or saves and exports
 * it.
 */
package com.sysalor.editor.fragment.blur

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BlurFragmentExportAction(private val fragment: BlurFragment) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch {
            fragment.view?.findViewById<View>(R.id.view_loading)?.isVisible = true

            val bitmap = withContext(Dispatchers.IO) { fragment.blurView?.save() }

            // enabled is true when the image came from BitmapCache, so the result goes back
            // through BitmapCache and the activity finishes with RESULT_OK.
            if (fragment.enabled) {
                BitmapCache.outputBitmap = bitmap
                fragment.activity?.setResult(Activity.RESULT_OK)
                fragment.activity?.finish()
            } else {
                // The export branch has nothing to save, so it hides the loading view and stops.
                if (bitmap == null) {
                    fragment.view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                    return@launch
                }
                // Saving runs on the IO dispatcher, and export starts only after it completes.
                withContext(Dispatchers.IO) {
                    BitmapUtil.saveBitmap(bitmap, fragment.imageUri?.path)
                }
                fragment.activity?.let { ExportServiceWrap.exportImage(it, 101131, bitmap) }
            }

            fragment.view?.findViewById<View>(R.id.view_loading)?.isVisible = false
        }
    }
}
