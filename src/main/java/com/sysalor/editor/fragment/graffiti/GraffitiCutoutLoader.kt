/*
 * Runs a local cutout on the fragment's source bitmap. If the result is usable, it becomes the
 * graffiti layer's mask and the mode button is shown. Otherwise the mode button and both mode
 * hints are hidden. The loading view is hidden in both cases.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Bitmap
import androidx.core.view.isVisible
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.extension.isUseful

class GraffitiCutoutLoader(
    private val fragment: GraffitiFragment,
) {
    /**
     * Must run inside a coroutine. sourceBitmap must be set first, or the !! throws before the
     * loading view is hidden.
     */
    suspend fun load() {
        val cutoutBitmap: Bitmap? =
            AIServiceWrap.localCutout(fragment.sourceBitmap!!)
        if (cutoutBitmap != null && cutoutBitmap.isUseful()) {
            fragment.view
                ?.findViewById<AppCompatImageView>(R.id.iv_graffiti_mode)
                ?.let { it.isVisible = true }
            fragment.graffitiLayer?.maskBitmap = cutoutBitmap
            fragment.editorView?.refresh()
        } else {
            fragment.view?.findViewById<AppCompatTextView>(R.id.tv_mode_hint)
                ?.let { it.isVisible = false }
            fragment.view?.findViewById<AppCompatImageView>(R.id.tv_mode_hint1)
                ?.let { it.isVisible = false }
            fragment.view
                ?.findViewById<AppCompatImageView>(R.id.iv_graffiti_mode)
                ?.let { it.isVisible = false }
        }
        fragment.view?.findViewById<View>(R.id.view_loading)
            ?.let { it.isVisible = false }
    }
}
