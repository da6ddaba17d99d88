package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.replacesky.activity.ReplaceSkyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the loading view. On a background dispatcher it saves the remove view's result and stores
 * a mutable ARGB_8888 copy in BitmapCache.inputBitmap for ReplaceSkyActivity, which is started
 * with a fixed request code.
 */
suspend fun RemoveBrushFragment.toReplaceSkySuspend() {
    // requireView throws if the fragment has no view.
    requireView().findViewById<View>(R.id.view_loading).visibility = VISIBLE
    withContext(Dispatchers.Default) {
        val bitmap = this@toReplaceSkySuspend.removeView?.save()
            ?.copy(Bitmap.Config.ARGB_8888, true)
        // This stores null when removeView is missing.
        BitmapCache.inputBitmap = bitmap
        ReplaceSkyActivity.startActivity(
            requireActivity(),
            101137,
            null
        )

    }
    // The safe calls skip hiding if the view is gone after the switch back.
    this@toReplaceSkySuspend.view?.findViewById<View?>(R.id.view_loading)?.visibility = GONE
}
