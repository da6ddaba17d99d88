/*
 * Applies a chosen background bitmap in the clipboard editor. It shows a loading view and resets
 * the blur seek bar to zero. It then scales the source to the editor canvas and keeps a mutable
 * ARGB_8888 copy on the fragment. Last, it redraws the background and frame and hides the loader
 * after half a second.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import android.view.View
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.util.EditorUtil
import kotlinx.coroutines.delay

suspend fun applyBackgroundItem(
    editorView: EditorView,
    source: Bitmap,
    fragment: ClipboardFragment,
    bean: BackgroundItemBean
) {
    // The fragment's view may be null here, so the loader is optional, while the next statement
    // uses requireView and throws if the view is gone.
    val loadView = fragment.view?.findViewById<View>(R.id.view_loading)
    loadView?.visibility = View.VISIBLE
    // Blur restarts at zero for every new background, and the seek bar is set to match so the
    // state and the UI agree.
    fragment.blurProgress = 0
    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
        .setProgress(fragment.blurProgress.toFloat())
    // Fit the chosen background to the editor canvas size
    val bitmapFill =
        EditorUtil.fillBitmap(source, editorView.canvasWidth, editorView.canvasHeight)
    // Bitmap.copy gives a separate mutable bitmap, so later edits to sourceBitmap do not change
    // bitmapFill, which goes to updateBackground.
    fragment.sourceBitmap =
        bitmapFill.copy(Bitmap.Config.ARGB_8888, true)
    fragment.apply {
        updateBackground(
            bitmapFill,
            false
        )
        // The current frame is drawn again after the background changes.
        updateFrame(frameFolder, frameInfoBean)
    }

    // Suspends for 500 ms, so the loader stays visible at least that long.
    delay(500)
    loadView?.visibility = View.GONE
}
