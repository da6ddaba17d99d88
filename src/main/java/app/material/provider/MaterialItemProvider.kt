/*
 * Package rows of view type 6 use the material-item layout and the shared binding from
 * BasePackageProvider.
 */
package app.material.provider

import com.sysalor.material.R

class MaterialItemProvider : BasePackageProvider() {
    override val itemViewType: Int
        get() = 6

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item
}
