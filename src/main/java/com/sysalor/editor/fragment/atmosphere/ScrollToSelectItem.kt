/*
 * A selection callback that accepts an index and ignores it.
 */
package com.sysalor.editor.fragment.atmosphere

internal object ScrollToSelectItem : Function1<Int, Unit> {
    override fun invoke(selectIndex: Int) = Unit
}
