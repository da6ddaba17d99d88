package material.provider

import com.sysalor.material.R

/**
 * Package row in the standard item layout, view type 6.
 */
class MaterialItemProvider : MaterialPackageProvider() {

    override fun getLayoutId(): Int {
        return R.layout.material_rv_item_material_item
    }

    override fun getItemViewType(): Int {
        return 6
    }
}
