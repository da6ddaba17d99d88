/*
 * Shows the loading view, resets blur progress to 30 on the seek bar and keeps a mutable ARGB_8888
 * copy of the new bitmap as sourceBitmap. It then updates the background and the frame. After a
 * 500 ms delay it hides the loading view and resets the background selection.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * 更新背景，并同步更新框
 *
 * @param bitmap 新的背景图
 */
suspend fun ClipboardFragment.updateBackgroundAndFrame(bitmap: Ref.ObjectRef<Bitmap?>) {
    val viewLoading = view?.findViewById<View>(R.id.view_loading)
    viewLoading?.visibility = View.VISIBLE

    blurProgress = 30

    val seekBar = requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
    seekBar.setProgress(blurProgress.toFloat())

    sourceBitmap = bitmap.element?.copy(Bitmap.Config.ARGB_8888, true)
    val seekbar = requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
    seekbar.setProgress(blurProgress.toFloat())
    updateBackground(bitmap.element, true)

    updateFrame(frameFolder, frameInfoBean)
    delay(500L)
    viewLoading?.visibility = View.GONE
    backgroundAdapter?.resetSelect()
}
