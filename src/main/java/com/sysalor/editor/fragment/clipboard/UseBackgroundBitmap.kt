/*
 * Applies a chosen background while a loading view is shown: blur is reset to zero and a mutable
 * copy is kept as the source. Then the background and frame are redrawn.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import kotlinx.coroutines.delay

internal suspend fun ClipboardFragment.useBackgroundBitmap(bitmap: Bitmap, bean: BackgroundItemBean) {
    view?.findViewById<View>(R.id.view_loading)?.visibility = View.VISIBLE
    blurProgress = 0
    view!!.findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(blurProgress.toFloat())
    // A mutable ARGB_8888 copy, kept apart from the bitmap passed to updateBackground.
    sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    updateBackground(bitmap, false)
    updateFrame(frameFolder, frameInfoBean)
    // Keeps the loading view visible for another half second.
    delay(500)
    view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
}
