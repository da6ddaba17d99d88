/*
 * Handles the secondary rating dialog's two buttons. Each passes the clicked view's id to callback
 * and dismisses, and option 1 also stores five_stars as true.
 */
package com.prirara.retouch.ui.dialog

import android.view.View
import com.sysalor.common.util.SPUtil

class SecondaryOptionClickListener(
    private val option: Int,
    private val dialog: RatingSecondaryFilterDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (option == 0) {
            dialog.dismissAllowingStateLoss()
            dialog.callback?.invoke(view.id)
        } else {
            dialog.callback?.invoke(view.id)
            SPUtil.setSP("five_stars",true)
            dialog.dismissAllowingStateLoss()
        }
    }
}
