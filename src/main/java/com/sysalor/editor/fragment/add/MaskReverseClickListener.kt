/*
 * Inverts the selected layer's mask and redraws the editor unless a touch is in progress; the
 * button highlights are left as they are.
 */
package com.sysalor.editor.fragment.add

import android.view.View

class MaskReverseClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }

        fragment.editorView?.selectedLayer?.reverseMask()
        fragment.editorView?.refresh()
    }
}
