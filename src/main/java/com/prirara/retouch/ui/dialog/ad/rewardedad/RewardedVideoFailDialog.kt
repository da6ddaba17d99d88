/*
 * Shows the dialog offered after a rewarded video fails, with three actions: retry, get VIP or
 * close. The host assigns the three nullable callbacks. Each click listener carries an index that
 * chooses which callback runs. Only close dismisses the dialog, so after retry or VIP it stays up
 * until the host dismisses it.
 */
package com.prirara.retouch.ui.dialog.ad.rewardedad

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.prirara.retouch.R as AppR
import com.touchretouch.remove.photoretouch.retouch.R

class RewardedVideoFailDialog : DialogFragment() {

    var retryCallback: (() -> Unit)? = null
    var vipCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets only the inflated layout's own shapes show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.vip_lib_dialog_rewarded_video_fail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping outside the dialog does not close it.
        dialog?.setCanceledOnTouchOutside(false)

        requireView().findViewById<AppCompatTextView>(AppR.id.btn_retry)
            .setOnClickListener(RewardedVideoFailClickListener(0, this))
        // The VIP area is looked up as a plain View, so a view of any type with this id works as
        // the tap target.
        requireView().findViewById<View>(AppR.id.cl_get_vip)
            .setOnClickListener(RewardedVideoFailClickListener(1, this))
        requireView().findViewById<AppCompatImageView>(AppR.id.iv_close)
            .setOnClickListener(RewardedVideoFailClickListener(2, this))
    }

    /**
     * An index of 0 runs retryCallback, 1 runs vipCallback, and 2 runs closeCallback and then
     * dismisses, while any other value does nothing.
     */
    private class RewardedVideoFailClickListener(private val index: Int, private val dialog: RewardedVideoFailDialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    dialog.retryCallback?.invoke()
                }
                1 -> {
                    dialog.vipCallback?.invoke()

                }
                2 -> {
                    dialog.closeCallback?.invoke()
                    // The dialog dismisses even when closeCallback is null.
                    dialog.dismiss()
                }
            }
        }
    }
}
