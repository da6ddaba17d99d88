/*
 * Sets the feather size of the layer held in the Ref on the IO dispatcher, showing the loading
 * view meanwhile, then hides it and redraws the editor.
 */
package com.sysalor.editor.activity

import android.view.View
import androidx.core.view.isVisible
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceBgActivity.applyFeatherAdjust(
    clipboardLayer: Ref.ObjectRef<ClipboardLayer?>,
    value: Ref.FloatRef,
) {
    findViewById<View>(R.id.view_loading)?.isVisible = true
    withContext(Dispatchers.IO) {
        // A null layer skips the assignment, but the loading view still toggles and the editor
        // still refreshes.
        clipboardLayer.element?.featherSize = value.element
    }
    findViewById<View>(R.id.view_loading)?.isVisible = false
    editorView?.refresh()
}
