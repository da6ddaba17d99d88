/*
 * Starts removal from the go button. After the debounce and touch checks, it asks the AI service
 * for the region covered by the remove bitmap. Only a non-empty region leads to the analytics
 * event, locking the fragment, starting its countdown and launching inpaint with the
 * retouch-service flag.
 */
package com.sysalor.editor.fragment.remove

import android.graphics.Rect
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.component.service.removebrush.wrap.RemoveBrushServiceWrap
import com.sysalor.editor.R

internal class GoClickListener(
    private val fragment: RemoveBrushFragment
) : View.OnClickListener {
    /**
     * Touch up logic
     */
    override fun onClick(v: View) {
        if (ClickUtil.isFastDoubleClick(v.id, 600)) {
            return
        }
        if (fragment.isTouching()) {
            return
        }
        val removeBitmap = fragment.removeView?.removeBitmap ?: return
        // Any failure from getROI is turned into an empty Rect, so it ends in the same toast as a
        // mask with nothing drawn on it.
        val roi = try {
            AIServiceWrap.getROI(removeBitmap)
        } catch (e: Throwable) {
            Rect()
        }
        if (roi.isEmpty) {
            ToastUtil.longCenter(R.string.home_7)
            return
        }
        fragment.context?.analysis(
            R.string.anal_remove,
            R.string.anal_edit_photo,
            R.string.anal_go,
            R.string.anal_click
        )
        fragment.lock()
        fragment.countDown()
        fragment.launch {
            fragment.inpaint(RemoveBrushServiceWrap.useServiceRetouch())
        }
    }
}
