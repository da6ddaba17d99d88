/*
 * Hands the color picker its parent GraffitiFragment's editor view, after setting that view's
 * prevFun to GRAFFITI.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.view.editor.EditorView

class ColorFragment : ColorPickerFragment() {

    override fun bindView(): EditorView? {
        (parentFragment as? GraffitiFragment)?.editorView?.run {
            prevFun = EditorView.Fun.GRAFFITI
            return this
        }
        // Parent isn't a GraffitiFragment, or its editorView is null.
        return null
    }

}
