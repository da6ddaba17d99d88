/*
 * Acts on the result of a pattern rewarded ad. Only a VIP or rewarded result goes on, and then the
 * pattern is applied or downloaded using the state held by the launching action.
 */
package com.sysalor.editor.fragment.photomask

import androidx.activity.result.ActivityResultCallback
import com.sysalor.common.extensions.resToString
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.editor.R

class PatternRewardedResultCallback(val action: PatternRewardedAdAction) : ActivityResultCallback<RewardedResultBean> {
    override fun onActivityResult(it: RewardedResultBean) {
        if (it.isVip || it.hasRewarded) {
            if (action.materialPackageBean?.isDownload == true) {
                action.photoMaskFragment.usePatternMaterial(action.itemBean,
                    action.position)
                // The free-date update runs in a coroutine after the pattern is applied, and only
                // on this already-downloaded branch, not on the download path.
                action.photoMaskFragment.launch {
                    action.photoMaskFragment.viewModel.updateMaterialFreeDate(action.itemBean)
                }
            } else {
                action.photoMaskFragment.downloadMaterial(action.photoMaskFragment.patternAdapter,
                    action.itemBean,
                    R.string.anal_photo_mask_material_pattern.resToString(),
                    action.position)
            }
        }
    }
}
