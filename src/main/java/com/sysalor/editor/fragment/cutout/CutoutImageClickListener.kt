/*
 * Unless the doodle view is scrolling or ClickUtil reports a repeat click within 500 ms, it asks
 * AIServiceWrap for the cutout switch. It then calls cutoutImage with true only when the callback
 * value is true.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.common.util.ClickUtil

class CutoutImageClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        if (ClickUtil.isFastDoubleClick(view.id, 500L)) {
            return
        }
        fragment.launch {
            AIServiceWrap.getServiceCutoutSwitch(fragment.parentFragmentManager, 10048) {
                fragment.cutoutImage(it == true)
            }
        }
    }
}
