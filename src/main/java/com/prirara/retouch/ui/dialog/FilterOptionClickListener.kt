/*
 * Passes the tapped view's id to RatingFilterDialog.callback, then dismisses that dialog.
 */
package com.prirara.retouch.ui.dialog

import android.view.View

class FilterOptionClickListener(
    private val option: Int,
    private val dialog: RatingFilterDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.callback?.invoke(view.id)
        dialog.dismiss()
    }
}
