/*
 * Row type 6 keeps the shared package binding and only swaps in its own layout.
 */
package material.provider

import com.sysalor.material.R

class MaterialItemProvider : MaterialPackageProvider() {

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item

    override val itemViewType: Int
        get() = 6
}
