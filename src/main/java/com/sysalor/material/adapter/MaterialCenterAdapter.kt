/*
 * Feeds MaterialCenterMutipleEntity rows to a RecyclerView and picks one registered item provider
 * per row from the entity's itemType. The init block registers the material, font, template,
 * tutorial and VIP card providers plus two ad providers. getItemType reads
 * data[position].itemType, so each entity must carry a type that one of these providers handles.
 * LoadMoreModule adds the base library's load-more support. updateDownloadStatus refreshes a
 * single row after its state changes.
 */
package com.sysalor.material.adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import app.material.provider.ImportFontProvider
import app.material.provider.NetFontProvider
import app.material.provider.OneLineMaterialProvider
import app.material.provider.MaterialItemProvider
import app.material.provider.VipCardProvider
import app.material.provider.TemplateTextProvider
import app.material.provider.TutorialMaterialProvider
import material.ad.provider.AdItemProvider
import com.chad.library.adapter.base.module.LoadMoreModule

class MaterialCenterAdapter :
    BaseProviderMultiAdapter<MaterialCenterMutipleEntity>(), LoadMoreModule {
    init {
        addItemProvider(MaterialItemProvider())
        addItemProvider(OneLineMaterialProvider())
        addItemProvider(VipCardProvider())
        addItemProvider(ImportFontProvider())
        addItemProvider(NetFontProvider())
        addItemProvider(TemplateTextProvider())
        addItemProvider(TutorialMaterialProvider())
        // The two ad providers share a class and differ only in their numeric first argument and
        // their item and native ad layouts.
        addItemProvider(AdItemProvider(101,R.layout.material_rv_item_max_ad,R.layout.material_native_ad_max_layout))
        addItemProvider(AdItemProvider(100,R.layout.material_rv_item_medium_ad_item,R.layout.material_native_ad_medium_layout))
    }

    override fun getItemType(data: List<MaterialCenterMutipleEntity>, position: Int): Int {
        return data[position].itemType
    }

    /**
     * Redraws a visible row at once through convert, which dispatches to the provider for that
     * row's type. An off-screen row is only marked changed, so it rebinds when it is next laid
     * out. position must be inside data, or data[position] throws.
     */
    fun updateDownloadStatus(recyclerView: RecyclerView, position: Int) {
        val curData = data[position]
        // findViewHolderForLayoutPosition returns null when the row is not laid out, which is why
        // the cast is nullable.
        val holder = recyclerView.findViewHolderForLayoutPosition(position) as BaseViewHolder?

        if (holder != null) {
            convert(holder, curData)
        } else {
            notifyItemChanged(position)
        }
        // The other items are visited but need no reset
        for (i in 0 until data.size) {
            if (i == position) continue
            val entity = data[i]
            val holder = recyclerView.findViewHolderForLayoutPosition(i) as? BaseViewHolder
        }
    }
}
