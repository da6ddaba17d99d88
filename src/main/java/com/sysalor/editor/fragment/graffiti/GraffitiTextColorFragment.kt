/*
 * A color picker for graffiti text whose bindView returns null, so no EditorView is bound.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.view.editor.EditorView

class GraffitiTextColorFragment : ColorPickerFragment() {

    override fun bindView(): EditorView? {
        return null
    }

}
