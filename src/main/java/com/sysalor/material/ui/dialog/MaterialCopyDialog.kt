/*
 * Offers to copy a theme ID or a report email address to the clipboard from two tap targets. The
 * values arrive as the id and email arguments, and the clipboard service is looked up once when
 * the view is created. Each tap target gets a CopyClickListener whose kind picks what to copy. A
 * successful copy shows a toast and closes the dialog. A missing value or clipboard shows an error
 * toast and leaves the dialog open.
 */
package com.sysalor.material.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.sysalor.material.R
import com.sysalor.material.util.ToastUtil

class MaterialCopyDialog : DialogFragment() {

    private var copyId: String? = null
    private var clipboardManager: ClipboardManager? = null
    private var email: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.material_dialog_copy, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        copyId = arguments?.getString("id")
        email = arguments?.getString("email")

        // Without a context the clipboard stays null, and both copy actions then fall into their
        // error toast.
        if (context != null) {
            clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        }

        view.findViewById<AppCompatTextView>(R.id.tv_id_copy).setOnClickListener(CopyClickListener(0, this))
        view.findViewById<AppCompatTextView>(R.id.tv_email_copy).setOnClickListener(CopyClickListener(1, this))
    }

    /**
     * Kind 0 handles the ID field and kind 1 the email field; target must be a MaterialCopyDialog,
     * since each branch casts it.
     */
    class CopyClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {

        override fun onClick(v: View) {
            when (kind) {
                0 -> {
                    val mClipData = ClipData.newPlainText("Copy ID", (target as MaterialCopyDialog).copyId)
                    if (TextUtils.isEmpty(target.copyId) || target.clipboardManager == null || mClipData == null) {
                        ToastUtil.shortCenter(target.context, R.string.dialog_14)
                        return
                    }
                    target.clipboardManager!!.primaryClip = mClipData
                    ToastUtil.shortCenter(target.context, R.string.dialog_12)
                    target.dismiss()
                }
                1 -> {
                    // The copied text is the material_email_report string resource, not the email
                    // argument; the argument is only checked for being non-empty below.
                    val mClipData = ClipData.newPlainText("Copy EMAIL", (target as MaterialCopyDialog).getString(R.string.material_email_report))
                    if (TextUtils.isEmpty(target.email) || target.clipboardManager == null || mClipData == null) {
                        ToastUtil.shortCenter(target.context, R.string.dialog_15)
                        return
                    }
                    target.clipboardManager!!.primaryClip = mClipData
                    ToastUtil.shortCenter(target.context, R.string.dialog_13)
                    target.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
