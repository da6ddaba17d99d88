/*
 * Full-screen dialog that reports through onClickListener how the user left it, using one of three
 * mode constants, and then dismisses itself. Touches outside the dialog do not cancel it. The
 * close icon, the start button and the back key each report their own mode.
 */
package com.sysalor.editor.dialog

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R

class EnhanceDialog : BaseDialogFragment() {
    companion object {
        const val CLICK_BACK = 1002
        const val CLICK_START = 1001
        const val CLICK_CLOSE = 1000
    }

    var onClickListener: ((mode: Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.e_dialog_enhance
    }

    override fun initView(rootView: View) {
        dialog?.setCanceledOnTouchOutside(false)

        // Acting only on ACTION_UP fires the callback once per press. Returning true for that
        // event keeps the dialog's own back handling from also cancelling it.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onClickListener?.invoke(CLICK_BACK)
                dismiss()
                true
            } else {
                false
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onClickListener?.invoke(CLICK_CLOSE)
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_start).setOnClickListener {
            onClickListener?.invoke(CLICK_START)
            dismiss()
        }
    }

    override fun onDestroyView() {
        // Cleared before the base teardown so the fragment no longer holds the callback once its
        // view is gone.
        onClickListener = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to fill the screen. This is done in onStart, after the dialog's
        // window has been created.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
