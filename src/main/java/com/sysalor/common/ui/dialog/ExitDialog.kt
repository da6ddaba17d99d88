package com.sysalor.common.ui.dialog

import androidx.fragment.app.DialogFragment

/**
 * The dialog shown (under the tag "exitDialog") while the user is asked whether to leave a page
 * whose work is still running; the page dismisses it by that tag once the work has ended.
 */
class ExitDialog : DialogFragment()
