package com.sysalor.editor.fragment.clipboard

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.editor.R
import com.sysalor.editor.bean.clipboard.BackgroundItemBean

internal class BgGroupNameUpdater(private val fragment: ClipboardFragment) : (Int) -> Unit {
    override fun invoke(colorGroupIndex: Int) {
        // Null when the adapter is absent; the label then shows no text.
        val colorGroup = fragment.backgroundAdapter?.getItem(colorGroupIndex)?.themePackageDescription
        // Divider line items leave the shown group name unchanged.
        if (fragment.backgroundAdapter?.getItem(colorGroupIndex) is BackgroundItemBean
                && fragment.backgroundAdapter?.getItem(colorGroupIndex)?.itemType == BackgroundItemBean.ITEM_TYPE_LINE) {
            return
        }
        // A missing view or one that is not an AppCompatTextView is left untouched.
        fragment.view?.findViewById<View>(R.id.tv_bg_group_name).let {
            if (it is AppCompatTextView) {
                it.text = colorGroup
            }
        }
    }
}
