/*
 * Makes a solid-color bitmap at the editor canvas size, or 500 by 500 when there is no editor
 * view.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import com.sysalor.editor.view.editor.util.EditorUtil

internal fun ClipboardFragment.fillColorBitmap(color: Int): Bitmap {
    val width = editorView?.canvasWidth ?: 500
    val height = editorView?.canvasHeight ?: 500

    return EditorUtil.fillBitmap(color, width, height)
}
