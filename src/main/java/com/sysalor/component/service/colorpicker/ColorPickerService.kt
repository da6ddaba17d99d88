/*
 * Contract for showing a color picker whose callback receives an Int.
 */
package com.sysalor.component.service.colorpicker

import androidx.fragment.app.FragmentManager

interface ColorPickerService {
    fun showColorPicker(
        fragmentManager: FragmentManager,
        color: (Int) -> Unit
    )
}
