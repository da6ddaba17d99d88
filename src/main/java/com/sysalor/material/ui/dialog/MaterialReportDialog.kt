/*
 * Shows a report notice containing the theme ID, and lets the user long-press that text to open
 * MaterialCopyDialog for copying the ID or the report email. The ID comes from the themeId
 * argument and the email from a string resource; both are passed on as the copy dialog's
 * arguments.
 */
package com.sysalor.material.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.sysalor.material.R

class MaterialReportDialog : DialogFragment() {

    private var themeId: String? = null
    private var email: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.material_dialog_report, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the no-title style and dialog theme take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.MaterialAppTheme_LightDialog)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        themeId = arguments?.getString("themeId")
        email = getString(R.string.material_email_report)

        // With no arguments tv_content keeps its layout text; with arguments but no themeId key,
        // the format gets an empty string.
        if (arguments != null) {
            view.findViewById<AppCompatTextView>(R.id.tv_content).text =
                String.format(getString(R.string.community_2), arguments?.getString("themeId", ""))
        }

        view.findViewById<AppCompatTextView>(R.id.tv_content).setOnLongClickListener {
            val copyDialog = MaterialCopyDialog()
            val bundle = Bundle()
            bundle.putString("id", themeId)
            bundle.putString("email", email)
            copyDialog.arguments = bundle
            // Shown through the child fragment manager, so the copy dialog belongs to this dialog.
            copyDialog.show(childFragmentManager, "dialog_copy")
            // Returning false reports the long press as unhandled.
            return@setOnLongClickListener false
        }

        view.findViewById<AppCompatTextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
        }
    }
}
