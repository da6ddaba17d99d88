/*
 * Receives doodle view callbacks for the cutout fragment. When the view is ready, it hides the
 * loading overlay, enters refine mode and switches to smart erase. On refresh it mirrors undo and
 * redo availability into the toolbar icons. On save it stores a usable bitmap in BitmapCache and
 * passes it to onSaveByEnterFrom.
 */
package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.util.onSaveByEnterFrom
import com.sysalor.editor.view.doodle.DoodleView
import com.sysalor.editor.view.doodle.IDoodleListener
import com.sysalor.editor.view.doodle.core.IDoodle
import kotlinx.coroutines.Dispatchers

class CutoutFragmentDoodleListener(
    private val fragment: CutoutFragment
) : IDoodleListener {
    override fun onReady(doodle: IDoodle) {
        fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.isGone = true
        fragment.doodleView?.mode = DoodleView.Mode.REFINE
        fragment.doodleView?.refresh()
        fragment.switchToSmartErase()
    }

    override fun onRefresh(canUndo: Boolean, canRedo: Boolean) {
        // Posts to the main dispatcher so the icon updates run on the UI thread, whichever thread
        // reports the refresh.
        fragment.launch(Dispatchers.Main) {
            fragment.view?.findViewById<AppCompatImageView>(R.id.iv_undo)?.isSelected =
                canUndo
            fragment.view?.findViewById<AppCompatImageView>(R.id.iv_redo)?.isSelected =
                canRedo
        }
    }

    override fun onSaved(
        doodle: IDoodle,
        bitmap: Bitmap?,
        callback: Runnable
    ) {
        // A null or unusable bitmap only hides the loading overlay and leaves BitmapCache
        // unchanged.
        if (bitmap != null && BitmapUtil.isUseful(bitmap)) {
            BitmapCache.outputBitmap = bitmap
            fragment.onSaveByEnterFrom(bitmap)
            fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.isVisible = false
        } else {
            fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.isVisible = false
        }
    }
}
