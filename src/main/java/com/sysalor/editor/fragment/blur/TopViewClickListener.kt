/*
 * Save-click handler that logs an analytics event and then starts the suspending VIP check in the
 * fragment's coroutine scope.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.R

class TopViewClickListener(
    val fragment: BlurFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The click is ignored while isTouching reports an active touch, so no event is logged and
        // no check starts.
        if (fragment.isTouching()) {
            return
        }
        fragment.context.let {
            it?.analysis(
                R.string.anal_blur_image,
                R.string.anal_edit_photo_save_click
            )
        }

        // vipCheck suspends, so it must run inside a coroutine launched from the fragment.
        fragment.launch {
            vipCheck()
        }
    }
}
