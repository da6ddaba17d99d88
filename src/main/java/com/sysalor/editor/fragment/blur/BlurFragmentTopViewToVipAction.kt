/*
 * Invoking it calls the fragment's toVip with the fixed code 10088.
 */
package com.sysalor.editor.fragment.blur

internal class BlurFragmentTopViewToVipAction(private val fragment: BlurFragment) : () -> Unit {
    override fun invoke() = fragment.toVip(10088)
}
