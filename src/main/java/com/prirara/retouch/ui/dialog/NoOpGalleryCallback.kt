/*
 * An empty no-argument callback; invoking it has no effect at all.
 */
package com.prirara.retouch.ui.dialog

class NoOpGalleryCallback : () -> Unit {
    override fun invoke() {
    }
}
