/*
 * Handles taps in the frame list. It records the tapped position and ignores a frame that is
 * already selected. It applies the frame through onFrameItemClick when the user is VIP or the
 * material is free. Otherwise showVipByAdLock gets three callbacks: apply the frame directly,
 * launch a rewarded ad, or go to toVip.
 */
package com.sysalor.editor.fragment.frame

import android.view.View
import androidx.activity.result.ActivityResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.BaseContext
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock

class FrameFragmentInitFrameList3(private val fragment: FrameFragment) : OnItemClickListener {


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.selectFramePosition = position
        val item = fragment.frameAdapter?.getItem(position)
        val materialPackageBean = item?.materialPackageBean
        // Only the package's first material is checked for its selected and free state.
        val materialBean = materialPackageBean?.materialBeans?.get(0)

        if (materialBean?.isSelect == true) {
            return
        }

        // With no material bean this stays null, so a non-VIP tap reaches the lock branch, where
        // the safe call does nothing.
        val isFreeUnlock = if (materialBean != null) materialBean.materialIsFree() else null
        if (BaseContext.instance.isVip || isFreeUnlock == true) {
            fragment.onFrameItemClick(item, position)
        } else {
            materialBean?.showVipByAdLock({
                fragment.onFrameItemClick(item, position)
            }, {
                fragment.rewardedAdLauncher?.launch(
                    AdServiceWrap.getMaterialRewardedAdInfoBean(10078),
                    object : ActivityResultCallback<RewardedResultBean> {
                        override fun onActivityResult(result: RewardedResultBean) {
                            if (result.isVip) {
                                fragment.onFrameItemClick(item, position)
                            }
                            // After a reward, the free date is updated inside the coroutine before
                            // the frame is applied, so the unlock is recorded first.
                            if (result.hasRewarded) {
                                fragment.launch {
                                    fragment.viewModel.updateMaterialFreeDate(item)
                                    fragment.onFrameItemClick(item, position)
                                }
                            }
                        }
                    }
                )
            }, {
                fragment.toVip(item, position)
            })
        }
    }
}
