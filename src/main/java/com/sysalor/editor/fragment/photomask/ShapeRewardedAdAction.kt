/*
 * Starts a rewarded ad for a shape material through the fragment's launcher. It passes this action
 * to the result callback, which reads the package, fragment, position and item from it. Nothing
 * happens if the launcher is null.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class ShapeRewardedAdAction(
    val materialPackageBean: MaterialPackageBean?,
    val photoMaskFragment: PhotoMaskFragment,
    val itemBean: MaterialDataItemBean,
    val position: Int
) : () -> Unit {
    override fun invoke() {
        // 10109: rewarded ad placement for shape materials
        photoMaskFragment.rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10109),
            ShapeRewardedResultCallback(this))
    }
}
