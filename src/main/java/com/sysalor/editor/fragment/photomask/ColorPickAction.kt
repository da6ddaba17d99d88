/*
 * Acts as a color callback: each picked color goes to the fragment's background, then to its
 * adapter when one is present.
 */
package com.sysalor.editor.fragment.photomask

import androidx.annotation.ColorInt

class ColorPickAction(
    val photoMaskFragment: PhotoMaskFragment
) : (Int) -> Unit {
    override fun invoke(@ColorInt color: Int) {
        photoMaskFragment.updateBgColor(color)
        photoMaskFragment.photoMaskFunAdapter?.setColor(color)
    }
}
