/*
 * Toggles perspective editing, using the selected state of cl_perspective as the on/off flag.
 * Turning it on sets the editor and the AddLayer at index 1 to their perspective functions and
 * swaps isShowLocation for isShowQuadrilateral. Turning it off restores the default functions and
 * the location display. The editor is refreshed after either branch.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AddLayer

internal class PerspectiveClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val clPerspective = fragment.requireView().findViewById<ConstraintLayout>(
            R.id.cl_perspective
        )
        val selected = clPerspective.isSelected
        if (selected) {
            fragment.editorView?.currFun = EditorView.Fun.DEFAULT
            (fragment.editorView?.layers?.get(1) as? AddLayer)?.currFun =
                AddLayer.Fun.DEFAULT
            fragment.editorView?.layers?.get(1)?.isShowLocation = true
            fragment.editorView?.layers?.get(1)?.isShowQuadrilateral = false
        } else {
            fragment.editorView?.currFun = EditorView.Fun.PERSPECTIVE
            (fragment.editorView?.layers?.get(1) as? AddLayer)?.currFun =
                AddLayer.Fun.ADD_PERSPECTIVE
            fragment.editorView?.layers?.get(1)?.isShowLocation = false
            fragment.editorView?.layers?.get(1)?.isShowQuadrilateral = true
        }
        // The selected state is flipped after the branch has run, so the next tap takes the other
        // path.
        clPerspective.isSelected = !selected
        fragment.editorView?.refresh()
    }
}
