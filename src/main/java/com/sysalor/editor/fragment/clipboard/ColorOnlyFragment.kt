/*
 * Color-only picker bound to the editor view of a parent ClipboardFragment; any other parent
 * yields null.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.fragment.ColorPickerOnlyFragment
import com.sysalor.editor.view.editor.EditorView

class ColorOnlyFragment : ColorPickerOnlyFragment() {

    override fun bindView(): EditorView? {
        return (parentFragment as? ClipboardFragment)?.editorView
    }

}
