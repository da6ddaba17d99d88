/*
 * Shows a loading dialog that cannot be cancelled by a back press or an outside touch, so it
 * closes only through its buttons. Both buttons share ExportButtonClickListener, whose mode picks
 * the behaviour. Mode 0 (cancel) dismisses and reports the tapped view id to onButtonClick, and
 * mode 1 (got it) only dismisses. setStatus later switches the same view to a finished state by
 * hiding the progress bar and the cancel button and showing got it.
 */
package com.prirara.retouch.ui.dialog

import androidx.core.view.isVisible
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.util.CommonUtils
import com.sysalor.common.R
import com.prirara.retouch.R as AppR
import com.prirara.retouch.ui.base.BaseDialogFragment
import kotlinx.coroutines.delay

class ExportLoadingDialog : BaseDialogFragment() {
    /**
     * Receives the id of the tapped view, and is called only from the cancel button.
     */
    var onButtonClick: ((Int) -> Unit)? = null
    override fun getLayoutId(): Int {

        return com.touchretouch.remove.photoretouch.retouch.R.layout.dialog_export_loading
    }

    override fun setupViews(view: View) {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.run {
            CommonUtils.setWindowBackgroundColor(0, this)
        }

       requireView().findViewById<AppCompatTextView>(AppR.id.tv_retry)?.run {
            text = getString(
                R.string.z121,
                getString(com.brarazo.gles.R.string.app_name)
            )
        }

        requireView().findViewById<AppCompatTextView>(AppR.id.tv_cancel)?.run {
            setOnClickListener(
                ExportButtonClickListener(
                    0,
                    this@ExportLoadingDialog
                )
            )
        }
        requireView().findViewById<AppCompatTextView>(AppR.id.tv_got_it)?.run {
            setOnClickListener(
                ExportButtonClickListener(
                    1,
                    this@ExportLoadingDialog
                )
            )
        }
    }

    fun setStatus() {
        // The switch happens one second after the call, inside launchInLifecycle. Every lookup is
        // null-safe, so nothing changes if the view is already gone.
        launchInLifecycle {
            delay(1000)
            view?.findViewById<View>(AppR.id.progress_bar)?.let {
                it.isVisible = false
            }
            view?.findViewById<AppCompatTextView>(AppR.id.tv_cancel)?.let {
                it.isVisible = false
            }
            view?.findViewById<AppCompatTextView>(AppR.id.tv_got_it)?.let {
                it.isVisible = true
            }
            view?.findViewById<AppCompatTextView>(AppR.id.tv_loading)?.let {
                it.text =  "${getString(R.string.p204)}"
            }
            view?.findViewById<AppCompatTextView>(AppR.id.tv_retry)?.let {
                it.text =  "${getString(R.string.p181)}"
            }
            view?.findViewById<AppCompatTextView>(AppR.id.tv_got_it)?.let {
                it.text =  getText(R.string.got_it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * owner is typed Any and cast on each click, so it must be an ExportLoadingDialog.
     */
    class ExportButtonClickListener(val mode: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (mode) {
                0 -> {
                    (owner as ExportLoadingDialog).dismiss()
                    // The callback runs after dismiss, so the caller reacts while the dialog is
                    // already closing.
                    owner.onButtonClick?.invoke(view.id)
                }
                1 -> {
                    (owner as ExportLoadingDialog).dismiss()
                }
            }
        }
    }
}
