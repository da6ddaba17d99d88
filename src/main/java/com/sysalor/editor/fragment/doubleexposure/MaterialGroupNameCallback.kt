/*
 * Sets the group-name label to the theme package description of the material at the given list
 * position.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.sysalor.editor.R

class MaterialGroupNameCallback(val fragment: DoubleExposureFragment) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        val themePackageDescription =
            fragment.materialAdapter?.getItem(position)?.materialPackageBean?.themePackageDescription
        // Items of type 1 keep the current group name
        if (fragment.materialAdapter?.getItem(position)?.itemType == 1) {
            return
        }
        (fragment.view?.findViewById<View>(R.id.tv_group_name) as? AppCompatTextView)
            ?.text = themePackageDescription
    }
}
