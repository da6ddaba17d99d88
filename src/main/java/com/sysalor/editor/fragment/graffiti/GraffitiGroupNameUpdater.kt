package com.sysalor.editor.fragment.graffiti

import android.widget.TextView
import com.sysalor.editor.bean.MaterialDataItemBean

internal class GraffitiGroupNameUpdater(private val fragment: GraffitiFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The cast is nullable, so a missing item leads to the label being set to null.
        val item: MaterialDataItemBean? = fragment.graffitiAdapter?.getItem(position) as MaterialDataItemBean?
        val themePackageDescription: String? = item?.materialPackageBean?.themePackageDescription
        val type = fragment.graffitiAdapter?.getItem(position) as MaterialDataItemBean?
        if (type != null && type.itemType == 1) {
            return
        }
        fragment.requireView().findViewById<TextView>(com.sysalor.editor.R.id.tv_material_group_name).text = themePackageDescription// 显示榜单名称
    }
}
