/*
 * Builds the frame editor from BitmapCache's input bitmap. It stores the bitmap on the fragment,
 * adds an EditorView that fills fl_editor, gives it a background layer and then a frame layer, and
 * turns zoom and adsorption off.
 */
package com.sysalor.editor.fragment.frame

import android.view.ViewGroup
import android.widget.FrameLayout
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.FrameLayer

class EditorViewCreator(private val fragment: FrameFragment) {
    fun run() {
        fragment.bitmap = BitmapCache.inputBitmap
        // A bitmap that fails isUseful closes the activity instead of reaching EditorView.
        if (!fragment.bitmap.isUseful()) {
            fragment.activity?.finish()
            return
        }
        fragment.bitmap?.let {
            fragment.editorView = EditorView(fragment.requireContext(), it, fragment.projectPath)
            fragment.requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
                fragment.editorView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The background layer is added before the frame layer, and the !! relies on
            // editorView being assigned just above.
            fragment.editorView?.addLayer(BackgroundLayer(fragment.editorView!!, it).init())
            fragment.editorView?.addLayer(FrameLayer(fragment.editorView!!))
            fragment.editorView?.enableZoom = false
            fragment.editorView?.isAdsorption = false
        }
    }
}
