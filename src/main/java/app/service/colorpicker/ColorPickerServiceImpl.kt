/*
 * Shows a color picker dialog tagged "colorPicker" and hands each picked color value to the
 * caller's callback. The listener is attached inside apply before show is called, so it is already
 * set when the dialog opens.
 */
package app.service.colorpicker

import androidx.fragment.app.FragmentManager
import com.sysalor.component.service.colorpicker.ColorPickerService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.dialog.ColorPickerDialog

/**
 * Title: ColorPickerServiceImpl
 **/
@AutoService(ColorPickerService::class)
class ColorPickerServiceImpl : ColorPickerService {
    override fun showColorPicker(
        fragmentManager: FragmentManager,
        color: (colorValue: Int) -> Unit
    ) {
        ColorPickerDialog.newInstance().apply {
            pickListener = object : ColorPickerDialog.ColorPickedListener {
                override fun onColorPicked(pickedColor: Int) {
                    color.invoke(pickedColor)
                }
            }
        }.show(fragmentManager, "colorPicker")
    }

}
