/*
 * Loads the image for the blur editor, builds a BlurView over it, and starts the cut-bitmap step.
 * Without an image_uri argument the bitmap comes from BitmapCache and enabled is true. With one,
 * it is decoded on the IO dispatcher and enabled is false. An unusable bitmap finishes the
 * activity instead.
 */
package com.sysalor.editor.fragment.blur

import android.view.ViewGroup
import android.widget.FrameLayout
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.blur.BlurView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BlurFragment.initBlurViewAsync() {
    imageUri = arguments?.getParcelable("image_uri")
    bitmap = if (imageUri == null) {
        enabled = true
        BitmapCache.inputBitmap
    } else {
        enabled = false
        withContext(Dispatchers.IO) {
            BitmapUtil.decodeUri(requireContext(), imageUri)
        }
    }
    if (!bitmap.isUseful()) {
        activity?.finish()
        return
    }

    blurView = BlurView(requireContext(), bitmap!!)
    requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
        blurView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    initCutBitmap()
}
