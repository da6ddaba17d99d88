/*
 * Shows the theme package name of the item at a position in tv_sky_name. Positions past the list
 * end, items with itemType 1 and empty names are skipped, so the text already shown stays.
 */
package com.sysalor.editor.replacesky.activity

import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R

class MaterialNameUpdater(private val activity: ReplaceSkyActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // A null adapter counts as size 0, so nothing is updated.
        if (position < (activity.materialAdapter?.data?.size ?: 0)) {
            activity.materialAdapter?.getItem(position)?.let {
                if (it.itemType != 1) {
                    val name = it.themePackageDescriptionName
                    if (name.isNotEmpty()) {
                        activity.findViewById<AppCompatTextView>(R.id.tv_sky_name)?.text = name
                    }
                }
            }
        }
    }
}
