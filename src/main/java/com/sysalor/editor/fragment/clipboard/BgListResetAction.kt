/*
 * Returns the background list to its first, default state.
 */
package com.sysalor.editor.fragment.clipboard

internal class BgListResetAction(private val fragment: ClipboardFragment) : () -> Unit {
    override fun invoke() {
        fragment.cornerProgress = 1
        fragment.viewModel.clearMap()
        // Copied into a mutable list because setNewInstance takes a MutableList.
        fragment.backgroundAdapter?.setNewInstance(fragment.viewModel.bgDefaultList().toMutableList())
    }
}
