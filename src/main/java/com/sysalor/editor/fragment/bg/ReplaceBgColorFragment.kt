/*
 * Reuses ColorPickerFragment to pick a background color, with bindView returning null instead of
 * an EditorView.
 */
package com.sysalor.editor.fragment.bg

import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.view.editor.EditorView

class ReplaceBgColorFragment : ColorPickerFragment() {

    override fun bindView(): EditorView? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
