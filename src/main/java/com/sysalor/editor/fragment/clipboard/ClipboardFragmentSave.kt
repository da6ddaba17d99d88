/*
 * Finishes clipboard editing: clears the editor's project, deletes the project-clipboard folder,
 * and renders the result with saveWithFrame. In embedded use the bitmap goes back through
 * BitmapCache and the activity closes with RESULT_OK; in independent use the bitmap is written to
 * internal storage and the export screen opens for its URI.
 */
package com.sysalor.editor.fragment.clipboard

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import com.sysalor.common.util.FileUtil
import com.sysalor.common.util.saveImageToInternalDirectory
import com.sysalor.common.util.uriIsExists
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

private suspend fun ClipboardFragment.save() {
    editorView
        ?.clearProject()

    // Both branches delete the same folder; they differ only in where the framed bitmap goes.
    if (!independentUseMode) {
        FileUtil.deleteFile(
            EditorLib.getContext().filesDir.absolutePath + File.separator + "project-clipboard"
        )
        // The caller reads the result from BitmapCache; it is null when editorView is null.
        BitmapCache.outputBitmap = editorView?.saveWithFrame()
        withContext(Dispatchers.Main) {
            activity?.setResult(Activity.RESULT_OK)
            view?.findViewById<View>(R.id.view_loading)?.isVisible = false
            activity?.finish()
        }
    } else {
        FileUtil.deleteFile(
            EditorLib.getContext().filesDir.absolutePath + File.separator + "project-clipboard"
        )

        editorView
            ?.saveWithFrame()
            ?.let { bitmap ->
                val saveUri = saveImageToInternalDirectory(requireContext(), bitmap)
                withContext(Dispatchers.Main) {
                    view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                    // A failed save only hides the loading view.
                    if (saveUri == null) return@withContext
                    // The existence check switches back to IO before the export is launched.
                    val uriIsExists = withContext(Dispatchers.IO) {
                        saveUri.uriIsExists(requireContext())
                    }
                    if (uriIsExists == true) {
                        // 10089: request code for the export screen
                        ExportServiceWrap.exportImage(
                            requireActivity(),
                            10089,
                            saveUri,
                            false
                        )
                    }
                }
            }
    }
}
