/*
 * Handles a tap on a pattern material: a downloaded package applies the pattern at once, and
 * otherwise the fragment starts a download through the pattern adapter.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.common.extensions.resToString
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class PatternItemClickAction(
    val materialPackageBean: MaterialPackageBean?,
    val item: MaterialDataItemBean,
    val photoMaskFragment: PhotoMaskFragment,
    val position: Int,
    val itemBean: MaterialDataItemBean
) : () -> Unit {
    override fun invoke() {
        // A null package counts as not downloaded, because null == true is false.
        if (materialPackageBean?.isDownload == true) {
            photoMaskFragment.usePatternMaterial(item, position)
        } else {
            photoMaskFragment.downloadMaterial(photoMaskFragment.patternAdapter,
                item,
                R.string.anal_photo_mask_material_pattern.resToString(),
                position)
        }
    }
}
