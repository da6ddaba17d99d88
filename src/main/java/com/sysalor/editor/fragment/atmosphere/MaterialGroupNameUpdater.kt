/*
 * Given a list position, shows that item's theme package description in the group-name text view.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R

class MaterialGroupNameUpdater(val fragment: AtmosphereFragment) : Function1<Int, Unit> {
	override fun invoke(position: Int) {
		val groupName = fragment.materialAdapter?.getItem(position)?.materialPackageBean?.themePackageDescription
		// Items of type 1 leave the current label unchanged; a null description clears the text,
		// and requireView throws if the view is gone.
		if (fragment.materialAdapter?.getItem(position)?.itemType == 1) return
		fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_material_group_name).text = groupName
	}
}
