package com.sysalor.common.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.sysalor.common.R

/**
 * The dialog shown (under the tag "exitDialog") while the user is asked whether to leave a page
 * whose work is still running; the page dismisses it by that tag once the work has ended.
 */
class ExitDialog : DialogFragment() {
    var title: String = ""
    var clickListener: () -> Unit = {}
    var cancelListener: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy restored after the page is recreated has lost the page's listeners and title, so
        // it closes at once; the page asks again on its next back press.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(title.ifEmpty { getString(R.string.exit_tips) })
            .setPositiveButton(android.R.string.ok) { _, _ -> clickListener() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancelListener() }
            .create()
}
