/*
 * Handles the result of a rewarded unlock for a tapped material. A VIP result reapplies the item
 * at the fragment's current selectedIndex. A rewarded result stores the captured material's free
 * date and then applies that material at the captured position.
 */
package com.sysalor.editor.fragment.doubleexposure

import androidx.activity.result.ActivityResultCallback

import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.editor.bean.MaterialDataItemBean

class ClickMaterialRewardCallback(
    val fragment: DoubleExposureFragment,
    val position: Int,
    val materialBean: MaterialDataItemBean
) : ActivityResultCallback<RewardedResultBean> {

    override fun onActivityResult(rewardedResultBean: RewardedResultBean) {
        if (rewardedResultBean.isVip) {
            fragment.clickMaterial(
                fragment.materialAdapter?.getItem(fragment.selectedIndex),
                fragment.selectedIndex
            )
        }
        if (rewardedResultBean.hasRewarded) {
            val disposable = fragment.viewModel.updateMaterialFreeDate(materialBean)
                .subscribe(ClickMaterialUpdateConsumer(this), ClickMaterialErrorConsumer)
            // If compositeDisposable is null, this subscription is not tracked.
            fragment.compositeDisposable?.add(disposable)
        }
    }
}
