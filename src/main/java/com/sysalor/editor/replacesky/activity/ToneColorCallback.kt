/*
 * Applies an extracted tone color to the sky view and redraws it.
 */
package com.sysalor.editor.replacesky.activity

class ToneColorCallback (private val activity: ReplaceSkyActivity) : (Int) -> Unit {
    override fun invoke(value: Int) {
        activity.skyView?.setToneColor(value)
        activity.skyView?.refresh()
    }
}
