/*
 * Handles a tap on a shape material: a downloaded package applies the shape at once, and otherwise
 * the fragment starts a download through the shape adapter.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.common.extensions.resToString
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class ShapeItemClickAction(
    val materialPackageBean: MaterialPackageBean?,
    val item: MaterialDataItemBean,
    val photoMaskFragment: PhotoMaskFragment,
    val itemBean: MaterialDataItemBean,
    val position: Int
) : () -> Unit {

    override fun invoke() {
        // A null package counts as not downloaded, because null == true is false.
        if (materialPackageBean?.isDownload == true) {
            photoMaskFragment.useShapeMaterial(item, position)
        } else {
            photoMaskFragment.downloadMaterial(photoMaskFragment.shapeAdapter,
                item,
                R.string.anal_photo_mask_material_shape.resToString(),
                position)
        }
    }
}
