package com.sysalor.editor.fragment.photomask

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R

/**
 * Called with a list position to refresh the pattern group label.
 */
class PatternGroupNameUpdater (private val fragment: PhotoMaskFragment): (Int) -> Unit {
    override fun invoke(position: Int) {
        val item = fragment.patternAdapter?.getItem(position)
        // Null when there is no adapter or the item has no package, which clears the label.
        val groupName = if (fragment.patternAdapter != null && item?.materialPackageBean != null)
            item.materialPackageBean!!.themePackageDescription else null
        // Items of type 1 leave the group name unchanged
        if (fragment.patternAdapter?.getItem(position)?.itemType
            != 1) {
            (fragment.view?.findViewById<View>(R.id.tv_pattern_group_name) as? AppCompatTextView)?.text = groupName
        }
    }
}
