/*
 * Registers view type 14 with the import-font layout. Its convert binds nothing, so every such row
 * shows the layout exactly as inflated.
 */
package app.material.provider

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity

class ImportFontProvider : BaseItemProvider<MaterialCenterMutipleEntity>() {
    /**
     * This value pairs rows with this provider, so it must not clash with another provider's type
     * in the same adapter.
     */
    override val itemViewType: Int
        get() = 14

    override val layoutId: Int
        get() = R.layout.material_rv_item_import_font

    override fun convert(
        helper: BaseViewHolder,
        item: MaterialCenterMutipleEntity
    ) {

    }
}
