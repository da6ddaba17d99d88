/*
 * Shows a retry-or-close dialog that switches between a retry group and a loading group. The host
 * sets retryCallback and closeCallback. Tapping retry shows the loading group and then calls
 * retryCallback. Tapping close calls closeCallback and then dismisses. The host can call showRetry
 * to bring the retry group back.
 */
package com.prirara.retouch.ui.dialog.ad.rewardedad

import androidx.core.view.isVisible
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import com.prirara.retouch.R as AppR
import com.touchretouch.remove.photoretouch.retouch.R

class ReloadDialog : DialogFragment() {
    var retryCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null
    /**
     * This needs the view to exist, because requireView throws before the view is created or after
     * it is destroyed.
     */
    fun showLoading() {
        requireView().findViewById<Group>(AppR.id.try_group).visibility = View.GONE
        requireView().findViewById<Group>(AppR.id.group_loading).visibility = View.VISIBLE
    }

    fun showRetry() {
        // The null-safe lookups make this do nothing, instead of throwing, when the view is gone.
        view?.findViewById<Group?>(AppR.id.try_group)?.let { it.isVisible = true }
        view?.findViewById<Group?>(AppR.id.group_loading)?.let { it.isVisible = false }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.setCanceledOnTouchOutside(false)
        // A transparent window background lets only the inflated layout's own shapes show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.vip_lib_material_reload_dialog, container, false)
    }

    override fun onDestroyView() {
        // Only retryCallback is cleared with the view, and closeCallback keeps its value.
        retryCallback = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        requireView().findViewById<AppCompatButton>(AppR.id.btn_retry)
            .setOnClickListener(ReloadDialogClickListener(0, this))
        requireView().findViewById<AppCompatImageView>(AppR.id.iv_close)
            .setOnClickListener(ReloadDialogClickListener(1, this))
    }

    /**
     * An index of 0 means retry and 1 means close, and any other value does nothing.
     */
    private class ReloadDialogClickListener(private val index: Int, private val dialog : ReloadDialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> {
                    // Loading is shown before the callback runs, so a callback that fails at once
                    // can call showRetry without its state being overwritten.
                    dialog.showLoading()
                    dialog.retryCallback?.invoke()
                }
                1 -> {
                    dialog.closeCallback?.invoke()
                    dialog.dismiss()
                }
                else -> {}
            }
        }
    }
}
