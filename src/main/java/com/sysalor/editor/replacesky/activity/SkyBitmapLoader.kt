/*
 * Shows the loading view and gives the photo to the SkyView at once. It then runs sky segmentation
 * on the IO dispatcher and hides the loading view when the result is back.
 */
package com.sysalor.editor.replacesky.activity

import android.graphics.Bitmap
import android.view.View
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceSkyActivity.initBitmap(bitmap: Bitmap) {
    findViewById<View?>(R.id.process_loading)?.visibility = View.VISIBLE
    skyView?.setSourceBitmap(bitmap)
    val segBitmap = withContext(Dispatchers.IO) {
        viewModel.processSkyPicture(this@initBitmap, bitmap)
    }
    // A null result from processSkyPicture leaves only the source bitmap set.
    if (segBitmap != null) {
        skyView?.setSegBitmap(segBitmap)
    }
    findViewById<View?>(R.id.process_loading)?.visibility = View.GONE
}
