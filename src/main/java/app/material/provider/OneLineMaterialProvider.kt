/*
 * Package rows of view type 2 use the one-line layout and the shared binding from
 * BasePackageProvider.
 */
package app.material.provider

import com.sysalor.material.R

class OneLineMaterialProvider : BasePackageProvider() {
    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item_one_line
}
