/*
 * Forwards color picker requests to a ColorPickerService loaded through AutoServiceUtil the first
 * time it is needed.
 */
package com.sysalor.component.service.colorpicker.wrap

import androidx.fragment.app.FragmentManager
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.colorpicker.ColorPickerService

object ColorPickerServiceWrap {

    private val service by lazy {
        AutoServiceUtil.load(ColorPickerService::class.java)
    }

    fun showColorPicker(fragmentManager: FragmentManager, color: (Int) -> Unit) {
        // If loading gave null, the request is dropped and the callback never runs.
        service?.showColorPicker(fragmentManager, color)
    }
}
