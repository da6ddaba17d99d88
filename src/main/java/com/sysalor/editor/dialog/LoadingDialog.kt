/*
 * Loading dialog that reads from a fragment argument whether a touch outside cancels it, and
 * reports any close to one dismiss listener. The cancelled flag makes a cancel notify that
 * listener only once, from onCancel, and not again from the onDismiss that follows.
 */
package com.sysalor.editor.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.sysalor.editor.R

class LoadingDialog : BaseDialogFragment() {

    companion object {
        const val TAG = "LoadingDialog"

        @JvmStatic
        @JvmOverloads
        fun newInstance(outSideCancel: Boolean = true): LoadingDialog {
            val fragment = LoadingDialog()
            val bundle = Bundle()
            bundle.putBoolean("outSideCancel", outSideCancel)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Set in onCancel and reset at the end of onDismiss, so the next showing starts clear.
     */
    private var cancelled = false

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    override fun getLayoutId(): Int {
        return R.layout.e_dialog_loading_new
    }

    override fun initView(rootView: View) {
        arguments?.let {
            // getBoolean returns false when the key is missing, but newInstance always sets the
            // key.
            val outSideCancel = it.getBoolean("outSideCancel")
            dialog?.setCanceledOnTouchOutside(outSideCancel)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelled = true
        super.onCancel(dialog)
        dismissListener?.let { d ->
            d.onDismiss(dialog)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // For example, a back press runs onCancel, which notifies the listener and sets cancelled;
        // onDismiss then skips the listener and resets the flag.
        if (!cancelled) dismissListener?.let { d ->
            d.onDismiss(dialog)
        }
        cancelled = false
    }
}
