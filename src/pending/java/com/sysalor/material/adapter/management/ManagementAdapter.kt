package com.sysalor.material.adapter.management

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.adapter.management.provider.MaterialItemProvider
import com.sysalor.material.adapter.management.provider.NetFontProvider
import com.sysalor.material.adapter.management.provider.OneLineMaterialProvider
import com.sysalor.material.adapter.management.provider.TemplateTextProvider
import com.sysalor.material.adapter.management.provider.TutorialMaterialProvider
import g.a.a.a.a.a.g_2

/**
 * Same dispatch by item type as the material center list, but without the VIP card, font import
 * and ad rows.
 */
class ManagementAdapter :
    BaseProviderMultiAdapter<MaterialCenterMutipleEntity>(), g_2 {

    init {
        addItemProvider(MaterialItemProvider())
        addItemProvider(OneLineMaterialProvider())
        addItemProvider(NetFontProvider())
        addItemProvider(TemplateTextProvider())
        addItemProvider(TutorialMaterialProvider())
    }

    /**
     * The item type comes from the entity and must match one of the five providers above.
     */
    override fun getItemType(data: List<MaterialCenterMutipleEntity>, position: Int): Int {
        return data[position].itemType
    }
}
