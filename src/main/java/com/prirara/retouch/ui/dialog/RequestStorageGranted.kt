package com.prirara.retouch.ui.dialog

class RequestStorageGranted(
    private val dialog: RequestPermissionDialog,
    private val granted: () -> Unit,
) : () -> Unit {

    /**
     * Dismisses the dialog first, then runs the granted callback.
     */
    override fun invoke() {
        dialog.dismiss()
        granted.invoke()
    }

}
