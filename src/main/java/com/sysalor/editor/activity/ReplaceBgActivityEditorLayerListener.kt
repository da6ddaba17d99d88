/*
 * Passes the first editor layer's source bitmap to activity.colorTransfer and ignores null values,
 * but an empty layer list throws.
 */
package com.sysalor.editor.activity

import com.sysalor.editor.view.editor.layer.Layer

internal class ReplaceBgActivityEditorLayerListener(
    val activity: ReplaceBgActivity
) : (Layer) -> Unit {
    override fun invoke(layer: Layer) {
        val bitmap = activity.editorView?.layers?.get(0)?.sourceBitmap
        bitmap?.let {
            activity.colorTransfer(it)
        }
    }
}
