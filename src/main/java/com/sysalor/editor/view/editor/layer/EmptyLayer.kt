/*
 * A layer with no drawing of its own that only registers its name with the editor when built.
 */
package com.sysalor.editor.view.editor.layer

import com.sysalor.editor.view.editor.EditorView

class EmptyLayer(editorView: EditorView) : Layer() {
    var editorView = editorView
    override var layerName: String = "EmptyLayer"

    init {
        editorView.layerNames.add(layerName)
    }
}
