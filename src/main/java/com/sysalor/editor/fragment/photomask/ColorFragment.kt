/*
 * A color picker bound to the parent PhotoMaskFragment's editorView; any other parent yields null.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.view.editor.EditorView

class ColorFragment : ColorPickerFragment() {

    override fun bindView(): EditorView? {
        return (parentFragment as? PhotoMaskFragment)?.editorView
    }

}
