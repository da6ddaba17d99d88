/*
 * An empty callback that RequestPermissionDialog passes into RequestStorageRefused when permission
 * is refused.
 */
package com.prirara.retouch.ui.dialog

class NoOpRefusedCallback : () -> Unit {
    override fun invoke() {
    }
}
