/*
 * Saves the framed image on tap, ignoring taps made while the editor is being touched. It logs an
 * analytics event and shows the loading view. Then, on IO, it clears the project, deletes
 * projectPath and puts the framed bitmap in BitmapCache.outputBitmap.
 */
package com.sysalor.editor.fragment.frame

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveClickListener(private val fragment: FrameFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }
        fragment.context?.analysis(R.string.anal_editor_photo_frame, R.string.anal_save_click1)
        fragment.view?.findViewById<View>(R.id.view_loading)?.isVisible = true
        fragment.launch(Dispatchers.IO) {
            fragment.editorView?.clearProject()
            FileUtil.deleteFile(fragment.projectPath)
            BitmapCache.outputBitmap = fragment.editorView?.saveWithFrame()
            // The coroutine runs on IO, so setting RESULT_OK, hiding the loading view and
            // finishing switch back to Main.
            withContext(Dispatchers.Main) {
                fragment.activity?.setResult(Activity.RESULT_OK)
                fragment.view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                fragment.activity?.finish()
            }
        }
    }
}
