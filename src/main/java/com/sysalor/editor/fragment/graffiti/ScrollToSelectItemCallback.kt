/*
 * Fills an (Int) -> Unit slot while discarding every index passed to it.
 */
package com.sysalor.editor.fragment.graffiti

/**
 * 空回调
 */
object ScrollToSelectItemCallback : (Int) -> Unit {
    override fun invoke(index: Int) {

    }
}
