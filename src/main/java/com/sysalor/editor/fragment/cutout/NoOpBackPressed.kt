/*
 * Callback that does nothing when invoked, usable wherever a () -> Unit is required.
 */
package com.sysalor.editor.fragment.cutout

object NoOpBackPressed : () -> Unit {
    override fun invoke() {
    }
}
