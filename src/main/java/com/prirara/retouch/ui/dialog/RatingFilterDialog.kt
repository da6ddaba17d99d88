/*
 * Shows a non-cancelable rating prompt whose title is string a275 formatted with the app's name,
 * offering a dislike option and a like option. Both options use FilterOptionClickListener, which
 * reports the tapped view's id through callback and then dismisses.
 */
package com.prirara.retouch.ui.dialog

import androidx.appcompat.widget.AppCompatTextView
import android.view.View
import com.sysalor.common.util.AppUtil
import com.prirara.retouch.R
import com.prirara.retouch.ui.base.BaseDialogFragment
import app.util.CommonUtils

class RatingFilterDialog : BaseDialogFragment() {
    /**
     * Called with R.id.tv_dislike or R.id.tv_like, so callers tell the choice apart by view id.
     */
    var callback: ((Int) -> Unit)? = null
    override fun getLayoutId(): Int {
        return com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_rating_filter
    }

    override fun setupViews(view: View) {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            CommonUtils.setWindowBackgroundColor(0, it)
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            .apply {
                text = String.format(
                    this@RatingFilterDialog.resources.getString(com.sysalor.common.R.string.a275),
                    AppUtil.getAppName(this@RatingFilterDialog.context)
                )
            }

        requireView().findViewById<AppCompatTextView>(R.id.tv_dislike)
            .setOnClickListener(FilterOptionClickListener(0, this))
        requireView().findViewById<AppCompatTextView>(R.id.tv_like)
            .setOnClickListener(FilterOptionClickListener(1, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
