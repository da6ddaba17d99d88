/*
 * Function object taking an Int whose invoke ignores it and does nothing.
 */
package com.sysalor.editor.fragment.mosaic

internal object MosaicFragmentScrollToSelectItem : (Int) -> Unit {
    override fun invoke(it: Int) {
    }

}
