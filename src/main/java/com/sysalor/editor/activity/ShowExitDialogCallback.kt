/*
 * A no-argument callback object whose invocation does nothing.
 */
package com.sysalor.editor.activity

object ShowExitDialogCallback : () -> Unit {
    override fun invoke() {
        // 空回调
    }
}
