package com.prirara.retouch.ui.dialog

class RequestStorageAction2 : () -> Unit {
    /**
     * No-op callback. Invoking it has no effect.
     */
    override fun invoke() {
    }

}
