/*
 * A do-nothing spacing callback, used as the default for GraffitiTextSpaceFragment.onSpaceChanged.
 */
package com.sysalor.editor.fragment.graffiti

object OnSpaceChangedDefault : (Float) -> Unit {
    override fun invoke(space: Float) {

    }
}
