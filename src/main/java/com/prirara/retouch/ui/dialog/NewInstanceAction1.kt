/*
 * A callable that takes no arguments and does nothing when invoked.
 */
package com.prirara.retouch.ui.dialog

class NewInstanceAction1 : Function0<Unit> {
    override fun invoke() {
    }
}
