/*
 * Starts a rewarded ad for a pattern material through the fragment's launcher. It passes this
 * action to the result callback, which reads the package, fragment, position and item from it.
 * Nothing happens if the launcher is null.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean

class PatternRewardedAdAction(
    val materialPackageBean: MaterialPackageBean?,
    val photoMaskFragment: PhotoMaskFragment,
    val position: Int,
    val itemBean: MaterialDataItemBean
) : () -> Unit {
    override fun invoke() {
        // 10108: rewarded ad placement for pattern materials
        photoMaskFragment.rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10108),
            PatternRewardedResultCallback(this))
    }
}
