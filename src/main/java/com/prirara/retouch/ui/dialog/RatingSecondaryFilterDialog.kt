/*
 * Shows a non-cancelable follow-up rating dialog whose title and two button labels are string
 * resource ids passed through newInstance. newInstance packs them, together with a showStar flag,
 * into the fragment arguments. setupViews reads them back under the same keys, toggles the rating
 * bar and tips image, and applies the labels. Taps go to SecondaryOptionClickListener, which
 * reports the view id through callback.
 */
package com.prirara.retouch.ui.dialog

import android.os.Bundle
import androidx.core.view.isVisible
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.CommonUtils
import com.prirara.retouch.R
import com.prirara.retouch.ui.base.BaseDialogFragment

class RatingSecondaryFilterDialog: BaseDialogFragment() {
    var callback: ((Int) -> Unit)? = null

    companion object {
        /**
         * The keys mix casing and must match the reads in setupViews exactly; a mismatched key
         * reads back as 0 or false.
         */
        fun newInstance(@StringRes title: Int, @StringRes positiveStr: Int, @StringRes negativeStr: Int, showStar: Boolean): RatingSecondaryFilterDialog {
            val dialog = RatingSecondaryFilterDialog()
            val bundle = Bundle().apply {
                putInt("EXTRA_TITLE_STR", title)
                putInt("extra_positive_btn_str", positiveStr)
                putInt("extra_negative_btn_str", negativeStr)
                putBoolean("EXTRA_SHOW_STAR", showStar)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_rating_compliance
    }

    override fun setupViews(view: View) {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            CommonUtils.setWindowBackgroundColor(0, it)
        }

        // Each value is null only when arguments is null, for example when the dialog is built
        // without newInstance; the setText calls below are then skipped.
        val title = arguments?.getInt("EXTRA_TITLE_STR")
        val positiveStr = arguments?.getInt("extra_positive_btn_str")
        val negativeStr = arguments?.getInt("extra_negative_btn_str")
        // showStar true hides both views, since isVisible false sets GONE, and false shows them.
        // For example, newInstance(..., true) gives a dialog with neither rating bar nor tips
        // image.
        if (arguments?.getBoolean("EXTRA_SHOW_STAR") == true) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_rating_bar)?.isVisible = false
            requireView().findViewById<AppCompatImageView>(R.id.iv_tips)?.isVisible = false
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_rating_bar)?.isVisible = true
            requireView().findViewById<AppCompatImageView>(R.id.iv_tips)?.isVisible = true
        }
        title?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title)
                .apply {
                    setText(it)
                }
        }
        positiveStr?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_thanks)
                .apply {
                    setText(it)
                }
        }
        negativeStr?.let {
            requireView().findViewById<AppCompatTextView>(R.id.tv_rating)
                .apply {
                    setText(it)
                }
        }
        // tv_thanks is option 0 and tv_rating is option 1; only option 1 also records five_stars.
        requireView().findViewById<AppCompatTextView>(R.id.tv_thanks)
            .setOnClickListener(SecondaryOptionClickListener(0, this))
        requireView().findViewById<AppCompatTextView>(R.id.tv_rating)
            .setOnClickListener(SecondaryOptionClickListener(1, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
