package com.prirara.retouch.ui.dialog

class RequestStorageAction1 : () -> Unit {
    /**
     * No-op callback. Invoking it has no effect.
     */
    override fun invoke() {
    }
}
