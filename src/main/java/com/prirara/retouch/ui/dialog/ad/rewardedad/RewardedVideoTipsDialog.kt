/*
 * A dialog fragment that offers the user a rewarded video. It blocks the back key and outside
 * taps, so the user leaves only through its buttons. When the "adType" argument is
 * "rewardedInterstitial", it counts down on the tv_play label and then calls watchCallback by
 * itself. A tap on cl_watch cancels the countdown and calls watchCallback. The no-thanks and close
 * controls cancel it, call closeCallback and dismiss. The host sets both callbacks before showing,
 * and onDestroyView clears them.
 */
package com.prirara.retouch.ui.dialog.ad.rewardedad

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.sysalor.common.analytics.analysis
import com.prirara.retouch.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive

class RewardedVideoTipsDialog : DialogFragment() {
    var watchCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null

    private var countDownJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible, not the default
        // dialog frame.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return inflater.inflate(
            com.touchretouch.remove.photoretouch.retouch.R.layout.vip_lib_dialog_rewarded_video_tips,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.analysis(com.sysalor.common.R.string.anal_vip_promotion_rewarded_1)
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            // Returning true for the back key consumes it, so the dialog can't be closed that way;
            // every other key falls through.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
        arguments?.getString("adType")?.apply {
            if (this == "rewardedInterstitial") {
                // The job is kept so the click handlers and onDestroyView can cancel it;
                // launchWhenStarted suspends it while the fragment is stopped.
                countDownJob = lifecycleScope.launchWhenStarted {
                    flow {
                        var count = 3
                        // Each pass waits one second before emitting, so the values are 3, 2, 1
                        // and 0 at about 1, 2, 3 and 4 seconds. After 0, count becomes -1 and the
                        // loop ends.
                        while (true) {
                            delay(1000)
                            emit(count)
                            count -= 1
                            if (count < 0) {
                                break
                            }
                        }
                    }.onStart {
                        this@RewardedVideoTipsDialog.view?.findViewById<AppCompatTextView>(R.id.tv_play)?.text =
                            getString(com.sysalor.common.R.string.z110, 3)
                    }.onCompletion {
                        // onCompletion also runs on cancellation. isActive is then false, so
                        // watchCallback fires only when the countdown ends naturally.
                        if (isActive) {
                            watchCallback?.invoke()
                        }
                    }.collect { value ->
                        this@RewardedVideoTipsDialog.view?.findViewById<AppCompatTextView>(R.id.tv_play)?.text =
                            getString(com.sysalor.common.R.string.z110, value)
                    }
                }
            }
        }
        view.findViewById<ConstraintLayout>(R.id.cl_watch).setOnClickListener {
            // Cancelling first stops the countdown from calling watchCallback again; this tap
            // leaves the dialog open.
            countDownJob?.cancel()
            watchCallback?.invoke()
        }

        view.findViewById<AppCompatTextView>(R.id.tv_no_thanks).setOnClickListener {
            countDownJob?.cancel()
            closeCallback?.invoke()
            dismiss()
        }
        view.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            countDownJob?.cancel()
            closeCallback?.invoke()
            dismiss()
        }
    }

    override fun onDestroyView() {
        countDownJob?.cancel()
        // Clearing both callbacks drops the references to the host once the view is gone.
        closeCallback = null
        watchCallback = null
        super.onDestroyView()
    }
}
