/*
 * Registers view type 1 with the VIP card layout. Its convert binds nothing, so the card shows as
 * inflated, and clicks go unchanged to the base provider.
 */
package app.material.provider

import android.view.View
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity

/**
 * VIP卡片的Provider
 */
class VipCardProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.material_material_center_vip_card

    override fun convert(helper: BaseViewHolder, item: MaterialCenterMutipleEntity) {
    }


    override fun onClick(
        helper: BaseViewHolder,
        view: View,
        data: MaterialCenterMutipleEntity,
        position: Int
    ) {
        // Only the base behaviour runs, so a click here does nothing beyond what BaseItemProvider
        // does.
        super.onClick(helper, view, data, position)
    }
}
