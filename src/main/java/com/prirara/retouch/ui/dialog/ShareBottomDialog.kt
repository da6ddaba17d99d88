/*
 * A share dialog that sits at the bottom of the screen. onCreateView inflates the layout, fills in
 * the share text and wires up four buttons. onStart then pins the window to the bottom at full
 * width on a transparent background. All four buttons share ShareClickListener and are told apart
 * only by the index each one is given.
 */
package com.prirara.retouch.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.sysalor.common.util.AppUtil
import com.touchretouch.remove.photoretouch.retouch.R

class ShareBottomDialog : DialogFragment() {
    /**
     * The view references are nullable because findViewById returns null for an id that is missing
     * from the inflated layout, and the safe calls below then skip that view.
     */
    private var shareTextView: AppCompatTextView? = null
    private var facebookButton: AppCompatImageView? = null
    private var instagramButton: AppCompatImageView? = null
    private var moreButton: AppCompatImageView? = null
    private var cancelButton: AppCompatButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // 去除Title , 要写在setContentview()之前
        if (dialog != null)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val bottomDialog = inflater.inflate(R.layout.layout_share_bottom, container, false)

        shareTextView = bottomDialog.findViewById(R.id.tv_share)
        facebookButton = bottomDialog.findViewById(R.id.facebook_share)
        instagramButton = bottomDialog.findViewById(R.id.ins_share)
        moreButton = bottomDialog.findViewById(R.id.more_get)
        cancelButton = bottomDialog.findViewById(R.id.share_cancel)


        // The string resource is a format string whose single argument is the app name with "#" in
        // front of it.
        val share = String.format(
            resources.getString(com.sysalor.common.R.string.e_af),
            "#" + AppUtil.getAppName(context)
        )

        shareTextView?.text = share

        // Index 0 is facebook, 1 is instagram, 2 is more and 3 is cancel, and each listener also
        // gets this dialog.
        facebookButton?.setOnClickListener(ShareClickListener(0, this))
        instagramButton?.setOnClickListener(ShareClickListener(1, this))
        moreButton?.setOnClickListener(ShareClickListener(2, this))
        cancelButton?.setOnClickListener(ShareClickListener(3, this))

        return bottomDialog
    }

    override fun onStart() {
        super.onStart()
        // The window layout is adjusted after super.onStart. Assigning attributes back to the
        // window is what applies the edited gravity and width.
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM


        params?.width = WindowManager.LayoutParams.MATCH_PARENT

        window?.attributes = params
        // The transparent background lets the inflated layout's own background show at the edges.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
