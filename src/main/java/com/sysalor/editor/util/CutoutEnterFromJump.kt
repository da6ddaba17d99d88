/*
 * Finishes a cutout by routing the cut-out bitmap on the fragment's enterFrom string. Branches
 * that leave the screen call release() and hide the view_loading overlay first. They then open
 * ReplaceBgActivity, or write the bitmap as a PNG and return its Uri to the calling activity as
 * RESULT_OK, or hand it to the materials-save dialog, whose callbacks lead on to export or
 * background replacement. The two save-and-return branches pick the directory from cutoutOptions
 * the same way but differ in threading.
 */
package com.sysalor.editor.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.view.isVisible
import android.widget.FrameLayout
import com.sysalor.common.util.saveImageToExternalPublicDirectory
import com.sysalor.common.util.saveImageToInternalDirectory
import com.sysalor.component.service.appimage.AppImageServiceWrap
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.ReplaceBgActivity
import com.sysalor.editor.fragment.cutout.CutoutFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Unknown enterFrom values reach the empty else branch, so nothing is saved and the loading
 * overlay is left as it is.
 */
fun CutoutFragment.onSaveByEnterFrom(doodleBitmap: Bitmap) {
    when (enterFrom) {
        "from_com_editor_cutout_replace_bg" -> {
            release()
            view?.findViewById<FrameLayout>(R.id.view_loading)?.let { it.isVisible = false }
            ReplaceBgActivity.startActivityForResult(this, 3001)
        }
        "from_com_editor_sticker" -> {
            launch {
                // Only the file write runs on Dispatchers.IO; imageUri is null when the fragment
                // has no context, because context?.run short-circuits.
                val imageUri = withContext(Dispatchers.IO) {
                    context?.run {
                        // Internal storage goes to the default location when internalDirectory is
                        // empty and to the named directory otherwise; external saves fall back to
                        // DCIM/RetouchLeap/Materials/ when externalPublicDirectory is empty.
                        if (cutoutOptions.saveImageToInternalDirectory) {
                            if (cutoutOptions.internalDirectory.isEmpty()) {
                                // Unlike the other two saves, this overload is passed no directory
                                // and no quality value of 100.
                                saveImageToInternalDirectory(this, doodleBitmap, Bitmap.CompressFormat.PNG)
                            } else {
                                saveImageToInternalDirectory(
                                    this,
                                    cutoutOptions.internalDirectory,
                                    doodleBitmap,
                                    Bitmap.CompressFormat.PNG,
                                    100
                                )
                            }
                        } else {
                            saveImageToExternalPublicDirectory(
                                this,
                                if (cutoutOptions.externalPublicDirectory.isNotEmpty()) cutoutOptions.externalPublicDirectory else "DCIM/RetouchLeap/Materials/",
                                doodleBitmap,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                        }
                    }
                }

                // After withContext returns, the possibly null Uri is set as result data, so the
                // caller gets RESULT_OK even when no Uri was produced; requireActivity() throws if
                // the fragment is detached.
                requireActivity().apply {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        data = imageUri
                    })
                }

                release()
                view?.findViewById<FrameLayout>(R.id.view_loading)?.let { it.isVisible = false }

                // finish() comes last so the result is already set when the activity closes.
                requireActivity().finish()
            }
        }

        "enter_from_cutout_image_export" -> {
            launch {

                activity?.supportFragmentManager?.let {
                    // The four callbacks are, in order: a Uri handler that exports the saved
                    // image, one that opens ReplaceBgActivity, and two that only hide the overlay.
                    AppImageServiceWrap.saveMaterialsDialog(it, doodleBitmap, 10095, true, { uri ->
                        release()
                        view?.findViewById<FrameLayout>(R.id.view_loading)?.let { layout -> layout.isVisible = false }
                        // If the fragment is no longer attached, release() still runs but the
                        // export is skipped.
                        activity?.let { transaction ->
                            ExportServiceWrap.exportImage(
                                transaction,
                                10059,
                                uri,
                                true
                            )
                        }
                    }, {
                        release()
                        view?.findViewById<FrameLayout>(R.id.view_loading)?.let { layout -> layout.isVisible = false }
                        activity?.let { transaction ->
                            ReplaceBgActivity.startActivityForResult(
                                transaction,
                                10098,
                                3001
                            )
                        }
                    }, {
                        // These two callbacks skip release() and finish nothing, so the fragment
                        // stays on screen with only the overlay hidden.
                        view?.findViewById<FrameLayout?>(R.id.view_loading)?.let { layout -> layout.isVisible = false }
                    }, {
                        view?.findViewById<FrameLayout?>(R.id.view_loading)?.let { layout -> layout.isVisible = false }
                    })
                }
            }
        }

        "enter_from_sticker" -> {
            // Here the whole coroutine, save included, starts on Dispatchers.IO and switches to
            // Main only for the result and UI work.
            launch(Dispatchers.IO) {
                val imageUri = context?.run {
                    if (cutoutOptions.saveImageToInternalDirectory) {
                        if (cutoutOptions.internalDirectory.isEmpty()) {
                            saveImageToInternalDirectory(this, doodleBitmap, Bitmap.CompressFormat.PNG)
                        } else {
                            saveImageToInternalDirectory(
                                this,
                                cutoutOptions.internalDirectory,
                                doodleBitmap,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                        }
                    } else {
                        saveImageToExternalPublicDirectory(
                            this,
                            if (cutoutOptions.externalPublicDirectory.isNotEmpty()) cutoutOptions.externalPublicDirectory else "DCIM/RetouchLeap/Materials/",
                            doodleBitmap,
                            Bitmap.CompressFormat.PNG,
                            100
                        )
                    }
                }
                // Activity and view calls need Main; if activity is null, no result is set and
                // nothing finishes.
                withContext(Dispatchers.Main) {
                    activity?.apply {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            data = imageUri
                        })
                        release()
                        // Inside activity?.apply, view and release() still resolve to the
                        // fragment, because Activity has no view property and release() is not an
                        // Activity method.
                        view?.findViewById<FrameLayout>(R.id.view_loading)?.let { it.isVisible = false }
                        finish()
                    }
                }
            }
        }
        else -> {
        }
    }
}
