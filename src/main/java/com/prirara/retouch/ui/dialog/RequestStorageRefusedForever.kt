package com.prirara.retouch.ui.dialog

class RequestStorageRefusedForever(
    private val refusedForever: () -> Unit,
) : () -> Unit {

    /**
     * Forwards without dismissing. Any dismissal must happen inside the callback.
     */
    override fun invoke() {
        refusedForever.invoke()
    }
}
