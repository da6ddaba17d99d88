/*
 * A callback that does nothing when invoked and returns Unit.
 */
package com.sysalor.editor.fragment.blur

internal object BlurFragmentNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
