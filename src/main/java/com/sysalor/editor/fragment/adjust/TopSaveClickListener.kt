/*
 * Saves the adjusted image and closes the screen when the save button is tapped. A tap is ignored
 * while the fragment reports a touch in progress. Otherwise it logs an analytics event, shows the
 * loading overlay and reads the GL image into a bitmap on a background dispatcher. Back on the
 * main thread, it stores the bitmap and parameters in shared caches, reports RESULT_OK and
 * finishes the activity.
 */
package com.sysalor.editor.fragment.adjust

import androidx.core.view.isVisible
import android.app.Activity
import android.content.Intent
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.cache.ParamsCache
import com.brarazo.gles.GLImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TopSaveClickListener(private val fragment: AdjustFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.isTouching()) {
            return
        }

        val context = fragment.context
        // Levels 0 and 1 log different key paths, with level 1 adding anal_add, and any other
        // level logs nothing.
        when (fragment.level) {
            0 -> {
                context?.analysis(
                    intArrayOf(
                        R.string.anal_editor,
                        R.string.anal_adjust,
                        R.string.anal_save_click1
                    )
                )
            }
            1 -> {
                context?.analysis(
                    intArrayOf(
                        R.string.anal_editor,
                        R.string.anal_add,
                        R.string.anal_adjust,
                        R.string.anal_save_click1
                    )
                )
            }
        }

        fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
        fragment.launch(Dispatchers.Default) {
            // The GL image is saved off the main thread. If the view or image is gone, the cached
            // output becomes null.
            BitmapCache.outputBitmap = fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.getGLImage()?.save()

            withContext(Dispatchers.Main) {
                // Both caches are written before setResult and finish, so they hold the new values
                // by the time the activity closes.
                ParamsCache.adjustParams = fragment.adjustParams

                fragment.activity?.setResult(Activity.RESULT_OK, Intent())
                fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                fragment.activity?.finish()
            }
        }
    }
}
