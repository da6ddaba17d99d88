/*
 * Calls rotate(90f) on the layer at index 1 on each tap when it is an AddLayer. For any other
 * layer type, the tap does nothing.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.editor.view.editor.layer.AddLayer

internal class RotateClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.editorView?.layers?.get(1) as? AddLayer)?.rotate(90f)
    }
}
