/*
 * Shows a tip dialog whose continue button passes its view id to a callback set through
 * setOnClickListener; the callback is cleared when the view is destroyed, so a recreated view
 * needs it set again.
 */
package com.sysalor.editor.replacesky.dialog

import android.view.View
import com.sysalor.editor.R
import com.sysalor.editor.dialog.BaseDialogFragment
import kotlinx.android.synthetic.main.e_dialog_sky_not_found.*

class SkyNotFoundTipDialog : BaseDialogFragment() {

    private var clickListener: ((id: Int) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.e_dialog_sky_not_found
    }

    override fun initView(rootView: View) {
        tv_continue.setOnClickListener {
            clickListener?.invoke(it.id)
        }
    }

    override fun onDestroyView() {
        clickListener = null
        super.onDestroyView()
    }

    fun setOnClickListener(listener: (id: Int) -> Unit) {
        clickListener = listener
    }
}
