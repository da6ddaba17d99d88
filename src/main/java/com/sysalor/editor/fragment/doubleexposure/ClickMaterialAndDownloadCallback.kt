package com.sysalor.editor.fragment.doubleexposure

import androidx.activity.result.ActivityResultCallback

import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.editor.bean.MaterialDataItemBean

class ClickMaterialAndDownloadCallback(
    val materialBean: MaterialDataItemBean,
    val fragment: DoubleExposureFragment,
    val position: Int,
    extraBean: MaterialDataItemBean
) : ActivityResultCallback<RewardedResultBean> {
    /**
     * VIP reapplies the current selection; a reward instead downloads the material captured at
     * construction.
     */
    override fun onActivityResult(rewardedResultBean: RewardedResultBean) {
        if (rewardedResultBean.isVip) {
            fragment.clickMaterial(
                fragment.materialAdapter?.getItem(fragment.selectedIndex),
                fragment.selectedIndex
            )
        }
        if (rewardedResultBean.hasRewarded) {
            // Uses the captured bean, not the item at selectedIndex, so a later selection change
            // does not redirect the download.
            fragment.downloadMaterial(materialBean)
        }
    }
}
