/*
 * Another no-argument callable whose invoke body is empty and returns Unit.
 */
package com.prirara.retouch.ui.dialog

class NewInstanceAction2 : Function0<Unit> {
    override fun invoke() {
    }
}
