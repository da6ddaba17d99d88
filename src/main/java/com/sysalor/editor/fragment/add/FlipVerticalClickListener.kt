/*
 * Flips the AddLayer at index 1 vertically by passing 1 for x and -1 for y. A layer of another
 * type is left alone.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.editor.view.editor.layer.AddLayer

internal class FlipVerticalClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.editorView?.layers?.get(1) as? AddLayer)?.flip(1
            .toFloat(), -1
            .toFloat())
    }
}
