/*
 * Hides the seek bar and opens the shape picker as a child fragment on the back stack. Closing the
 * picker runs the add fragment's back handling. Each shape update becomes the selected layer's
 * shape mask, switches that layer to mode 5 and redraws the editor.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.editor.R
import com.sysalor.editor.fragment.shape.EditorShapeFragment

class ShapeMaskClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.hideSeekBar()

        val shapeFragment = EditorShapeFragment.newInstance()
        shapeFragment.setOnCloseListener {
            fragment.onBackPressed()
        }
        shapeFragment.setOnShapeUpdateListener {
            val selectedLayer = fragment.editorView?.selectedLayer
            selectedLayer?.shapeMask = it
            // shape mask mode
            selectedLayer?.mode = 5

            fragment.editorView?.refresh()
        }
        fragment.childFragmentManager.beginTransaction()
            .add(R.id.fl_shape_fragment_container, shapeFragment)
            .addToBackStack("ShapeFragment")
            .commit()
    }
}
