package com.sysalor.editor.fragment.photomask

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean

/**
 * Called with a list position to refresh the pattern group label.
 */
class PatternGroupNameUpdater (private val fragment: PhotoMaskFragment): (Int) -> Unit {
    override fun invoke(position: Int) {
        val item = fragment.patternAdapter?.getItem(position) as? MaterialDataItemBean
        // Null when the item is missing, not a MaterialDataItemBean, or has no package, which
        // clears the label.
        val groupName = if (fragment.patternAdapter != null && item?.materialPackageBean != null)
            item.materialPackageBean!!.themePackageDescription else null
        // Items of type 1 leave the group name unchanged
        if ((fragment.patternAdapter?.getItem(position) as? MaterialDataItemBean)?.itemType
            != 1) {
            (fragment.view?.findViewById<View>(R.id.tv_pattern_group_name) as? AppCompatTextView)?.text = groupName
        }
    }
}
