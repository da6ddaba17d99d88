/*
 * Starts the cutout-switch service flow, but only when no touch is active and the second layer is
 * an AddLayer holding a bitmap.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.view.editor.layer.AddLayer

class CutoutSwitchClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }
        val layer = fragment.editorView?.layers?.get(1)
        val bitmap = (layer as? AddLayer?)?.bitmap
        if (bitmap != null) {
            // The service call runs inside the fragment's launch block and gets the parent
            // fragment manager and an empty callback.
            fragment.launch {
                AIServiceWrap.getServiceCutoutSwitch(
                    fragment.parentFragmentManager,
                    10048, { }
                )
            }
        }
    }
}
