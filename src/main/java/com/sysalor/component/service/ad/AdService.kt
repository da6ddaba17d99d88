/*
 * Contract for ad and VIP features that AdServiceWrap loads through ServiceLoader. Its lookups may
 * return null, and AdServiceWrap turns each null into a default or a no-op.
 */
package com.sysalor.component.service.ad

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.FunVipConfigBean
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher

interface AdService {
    /**
     * Nullable so an implementation can report no config; AdServiceWrap then substitutes a
     * default-constructed FunVipConfigBean.
     */
    suspend fun getFunVipConfig(): FunVipConfigBean?

    /**
     *  @param index 1表示视频素材   2表示图片素材
     */
    fun getMaterialRewardedAdInfoBean(index: Int): RewardedAdInfoBean?

    fun getVipFunConfigRewardedAdInfo(index: Int): RewardedAdInfoBean?

    fun rewardedVideoTipsLauncher(
        caller: ActivityResultCaller,
    ): BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>?

    suspend fun showRemoveAdTipsSubVipDialogByConfig(manager: FragmentManager)
    suspend fun updateAdConfig()
}
