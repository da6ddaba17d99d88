/*
 * Lists MaterialCenterMutipleEntity rows through five item providers imported from
 * material.provider, with no ad, VIP card or font import rows. getItemType routes each row by its
 * itemType, so every entity given to it must carry a type that one of these five providers
 * declares.
 */
package com.sysalor.material.adapter.management

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import material.provider.MaterialItemProvider
import material.provider.NetFontProvider
import material.provider.OneLineMaterialProvider
import material.provider.TemplateTextProvider
import material.provider.TutorialMaterialProvider
import com.chad.library.adapter.base.module.LoadMoreModule

class ManagementAdapter :
    BaseProviderMultiAdapter<MaterialCenterMutipleEntity>(), LoadMoreModule {

    init {
        addItemProvider(MaterialItemProvider())
        addItemProvider(OneLineMaterialProvider())
        addItemProvider(NetFontProvider())
        addItemProvider(TemplateTextProvider())
        addItemProvider(TutorialMaterialProvider())
    }

    override fun getItemType(data: List<MaterialCenterMutipleEntity>, position: Int): Int {
        return data[position].itemType
    }
}
