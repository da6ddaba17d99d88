package com.prirara.retouch.ui.dialog

class RequestStorageRefused(
    private val refused: () -> Unit,
) : () -> Unit {
    /**
     * Only forwards to refused, leaving the dialog shown.
     */
    override fun invoke() {
        refused.invoke()
    }
}
