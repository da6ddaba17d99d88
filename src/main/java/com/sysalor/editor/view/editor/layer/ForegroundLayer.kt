/*
 * Draws a bitmap at the canvas origin, keeping the source bitmap and a mutable ARGB_8888 copy as
 * the drawn bitmap. updateBitmap swaps the drawn bitmap and repaints, updateSourceBitmap replaces
 * both without repainting, and release recycles both.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.EditorView

class ForegroundLayer(var editorView: EditorView, var fSourceBitmap: Bitmap?) : Layer() {
    var fBitmap: Bitmap? = fSourceBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    override fun draw(canvas: Canvas) {
        fBitmap?.apply {
            canvas.drawBitmap(this, 0f, 0f, null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun select() {

    }

    override var layerName: String = "ForegroundLayer"
    override var layerType: Int = TYPE_FOREGROUND

    override fun release() {
        BitmapUtil.recycle(fSourceBitmap)
        BitmapUtil.recycle(fBitmap)
    }

    fun updateBitmap(bitmap: Bitmap?) {
        this.fBitmap = bitmap
        editorView.refresh()
    }

    fun updateSourceBitmap(bitmap: Bitmap?) {
        // Only the source is copied; the given bitmap itself becomes the drawn one, so later edits
        // to fBitmap do not reach fSourceBitmap.
        fSourceBitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        this.fBitmap = bitmap
    }
}
