/*
 * Starts the same rewarded ad as the plain photo frame action, but it is geared to downloading. A
 * VIP result uses the frame when its package is downloaded and otherwise downloads it. A granted
 * reward always downloads in a coroutine.
 */
package com.sysalor.editor.fragment.clipboard

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.MaterialDataItemBean

class ClickPhotoFrameItemDownloadAction(
    private val fragment: ClipboardFragment,
    private val bean: MaterialDataItemBean,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        this.launchRewardedAd()
    }

    private fun launchRewardedAd() {
        // Uses the same material ad info as the plain photo frame click action.
        fragment.rewardedAdLauncher?.launch(
            AdServiceWrap.getMaterialRewardedAdInfoBean(10091),
            object : ActivityResultCallback<RewardedResultBean> {
                override fun onActivityResult(rewardedResult: RewardedResultBean) {
                    if (rewardedResult.isVip) {
                        val materialPackageBean = bean.materialPackageBean
                        if (materialPackageBean != null && materialPackageBean.isDownload) {
                            fragment.usePhotoFrame(bean, position)
                        } else {
                            fragment.downloadPhotoFrame(bean, position)
                        }
                    }
                    // On a granted reward, the download starts whatever the package state is, and
                    // updatePhotoFrameData is not called.
                    if (rewardedResult.hasRewarded) {
                        fragment.launch {
                            fragment.downloadPhotoFrame(bean, position)
                        }
                    }
                }
            })
    }
}
