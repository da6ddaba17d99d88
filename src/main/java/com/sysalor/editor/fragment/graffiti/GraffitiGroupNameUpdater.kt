package com.sysalor.editor.fragment.graffiti

import android.widget.TextView
import com.sysalor.editor.bean.MaterialDataItemBean

internal class GraffitiGroupNameUpdater(private val fragment: GraffitiFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // With no adapter the item is null, so the label is set to null.
        val item: MaterialDataItemBean? = fragment.graffitiAdapter?.getItem(position)
        val themePackageDescription: String? = item?.materialPackageBean?.themePackageDescription
        val type = fragment.graffitiAdapter?.getItem(position)
        if (type != null && type.itemType == 1) {
            return
        }
        fragment.requireView().findViewById<TextView>(com.sysalor.editor.R.id.tv_material_group_name).text = themePackageDescription// 显示榜单名称
    }
}
