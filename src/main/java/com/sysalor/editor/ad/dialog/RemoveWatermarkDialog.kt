/*
 * A dialog that offers to remove the watermark by watching an ad, or to keep it. The companion
 * factory stores both callbacks on a new instance and shows it. initView routes the close icon,
 * the watch-video panel and the "no" text to onClick. Each of these dismisses the dialog, and only
 * the last two then run a callback. onCreateView clears the window background before the base
 * class builds the view.
 */
package com.sysalor.editor.ad.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.sysalor.editor.R
import com.sysalor.editor.dialog.BaseDialogFragment

/**
 * 去除水印对话框
 */
class RemoveWatermarkDialog : BaseDialogFragment(), View.OnClickListener {

    //点击不移除水印监听
    var clickNoListener: (() -> Unit)? = null
    //点击看广告移除水印监听
    var watchAdListener: (() -> Unit)? = null

    companion object {
        //展示去除水印对话框
        fun showRemoveWatermarkDialog(
            fragmentManager: FragmentManager,
            watchAd: () -> Unit,
            onClickNoListener: () -> Unit
        ) {
            val dialog = RemoveWatermarkDialog()
            dialog.addClickNoListener(onClickNoListener)
            dialog.addClickWatchAdListener(watchAd)
            // Both listeners are stored before show, so the clicks handled in onClick already find
            // them.
            dialog.show(fragmentManager)
        }
    }

    override fun getLayoutId(): Int = R.layout.e_remove_watermark_dialog

    override fun initView(rootView: View) {
        rootView.findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
        rootView.findViewById<ConstraintLayout>(R.id.cl_watch_video).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.tv_no).setOnClickListener(this)
    }

    fun addClickNoListener(clickNo: () -> Unit) {
        clickNoListener = clickNo
    }

    fun addClickWatchAdListener(watchAd: () -> Unit) {
        watchAdListener = watchAd
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch, and the click is ignored.
        when (view?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.cl_watch_video -> {
                // The dialog is dismissed before the callback runs; if no listener was set, the
                // click only closes the dialog.
                dismiss()
                watchAdListener?.invoke()
            }
            R.id.tv_no -> {
                dismiss()
                clickNoListener?.invoke()
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The dialog may still be null here, in which case no background is set; color 0 is a
        // fully transparent ARGB value.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(0))
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
