/*
 * Shows a static dialog that cannot be cancelled by a back press or an outside touch, so only the
 * close icon dismisses it. The test label is hidden, and the click handlers on the image and the
 * label do nothing.
 */
package com.prirara.retouch.ui.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.util.CommonUtils
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R

class CopyRightDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.dialog_copyright

    override fun setupViews(view: View) {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_copy_right).setOnClickListener {
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_test).run {
            visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_test).setOnClickListener {
        }

    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // Because this is in onStart, it is applied again every time the dialog starts.
            CommonUtils.setWindowBackgroundColor(0, this)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
