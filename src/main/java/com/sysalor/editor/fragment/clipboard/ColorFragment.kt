/*
 * Color picker bound to its parent ClipboardFragment's editor view, or to none otherwise.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.view.editor.EditorView

class ColorFragment : ColorPickerFragment() {

    override fun bindView(): EditorView? {
        return (parentFragment as? ClipboardFragment)?.editorView
    }

}
