package com.sysalor.editor.fragment.blur

/**
 * A shared callback object that does nothing when invoked.
 */
object BackPressedAction : () -> Unit {
    override fun invoke() {
    }
}
