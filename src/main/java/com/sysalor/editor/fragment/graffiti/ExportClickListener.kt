/*
 * Handles the graffiti save button: it logs an analytics event and asks for write-storage
 * permission. On grant it renders the editor into BitmapCache.outputBitmap off the main thread.
 * Back on the main thread it either exports that bitmap after an interstitial or returns RESULT_OK
 * and finishes the activity.
 */
package com.sysalor.editor.fragment.graffiti

import android.app.Activity
import androidx.core.view.isVisible
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.cache.BitmapCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExportClickListener(private val fragment: GraffitiFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.context?.analysis(
            R.string.anal_editor,
            R.string.anal_graffiti, R.string.anal_save_click1
        )
        val activity = fragment.requireActivity()
        // On grant, the first callback shows the loading view and saves. The other two callbacks
        // hide the same loading view.
        PermissionServiceWrap.requestPermission(
            activity,
            "android.permission.WRITE_EXTERNAL_STORAGE",
            {
                fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
                // Rendering runs on the IO dispatcher inside the fragment's lifecycle scope, so it
                // is cancelled with that scope, and the bitmap is passed on through BitmapCache
                // rather than returned.
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    BitmapCache.outputBitmap = fragment.editorView?.save()
                    withContext(Dispatchers.Main) {
                        // Here export waits for the interstitial's callback, which reads the
                        // cached bitmap, but the loading view is hidden as soon as
                        // showInterstitial returns.
                        if (fromOtherApp(fragment.requireActivity())) {
                            fragment.showInterstitial(adtag = "graffiti_ad") {
                                ExportServiceWrap.exportImage(fragment.requireActivity(), 10118, BitmapCache.outputBitmap!!)
                            }
                            fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                        } else {
                            // Otherwise the activity reports RESULT_OK and finishes, and the
                            // rendered bitmap stays in BitmapCache.outputBitmap.
                            fragment.activity?.setResult(Activity.RESULT_OK)
                            fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                            fragment.activity?.finish()
                        }
                    }
                }
            },
            {
                fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
            },
            {
                fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
            }
        )
    }
}
