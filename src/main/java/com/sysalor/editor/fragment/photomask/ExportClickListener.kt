/*
 * Exports the masked photo. It logs an analytics event and shows the loading view. On the IO
 * dispatcher it clears the editor project, deletes the project-photo-mask folder and stores the
 * saved bitmap in BitmapCache. It then returns to the main thread to set RESULT_OK, hide the
 * loading view and finish the activity.
 */
package com.sysalor.editor.fragment.photomask

import android.app.Activity
import androidx.core.view.isVisible
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExportClickListener(private val fragment: PhotoMaskFragment): View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        fragment.context?.analysis(R.string.anal_editor, R.string.anal_photo_mask, R.string.anal_save_click1)
        fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
        fragment.launch(Dispatchers.IO) {
            fragment.editorView?.clearProject()
            FileUtil.deleteFile(EditorLib.getContext().filesDir.absolutePath + File.separator + "project-photo-mask")
            BitmapCache.outputBitmap = fragment.editorView?.save()

            // BitmapCache.outputBitmap is already assigned when this block runs, so the result is
            // set only after the bitmap is stored.
            withContext(Dispatchers.Main) {
                fragment.activity?.setResult(Activity.RESULT_OK)
                fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                fragment.activity?.finish()
            }
        }
    }
}
