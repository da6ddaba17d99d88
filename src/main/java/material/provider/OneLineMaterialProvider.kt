/*
 * Package row type 2: parent binding, single-line layout.
 */
package material.provider

import com.sysalor.material.R

class OneLineMaterialProvider : MaterialPackageProvider() {

    override val layoutId: Int
        get() = R.layout.material_rv_item_material_item_one_line

    override val itemViewType: Int
        get() = 2
}
