/*
 * A callback that starts the fragment's export when invoked.
 */
package com.sysalor.editor.fragment.blur

internal class BlurFragmentTopViewExportAction(private val fragment: BlurFragment) : () -> Unit {
    override fun invoke() = fragment.export()
}
