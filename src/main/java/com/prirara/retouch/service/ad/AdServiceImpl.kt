/*
 * Implements the AdService contract and is registered through AutoService, so it can be found as a
 * service provider at runtime. The suspend methods read the fun-VIP configuration from
 * RemoteConfig and trigger an ad config update through RetouchApi. The plain methods build
 * RewardedAdInfoBean values from two fixed string keys, a prompt string and a count given by the
 * caller, and create a RewardedAdLauncher bound to an ActivityResultCaller.
 */
package com.prirara.retouch.service.ad

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.FragmentManager
import app.launcher.RewardedAdLauncher
import com.sysalor.common.R
import com.sysalor.component.bean.FunVipConfigBean
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.AdService
import com.sysalor.editor.EditorLib
import com.google.auto.service.AutoService
import com.prirara.retouch.App
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.repositorys.firebase.RemoteConfig

/**
 * 广告
 */
@AutoService(AdService::class)
class AdServiceImpl : AdService {
    override suspend fun getFunVipConfig(): FunVipConfigBean {
        return RemoteConfig.getInstance().getFunVipConfig()
    }

    override suspend fun updateAdConfig() {
        RetouchApi.updateAdConfig()
    }

    /**
     * Only count changes between calls; the two keys and the prompt text, read through the App
     * instance, are fixed.
     */
    override fun getVipFunConfigRewardedAdInfo(count: Int): RewardedAdInfoBean {
        return RewardedAdInfoBean(
            "vip_fun_config_rewarded",
            "vip_fun_config_interstitial",
            App.getApp().getString(R.string.vip_lib_watch_one_ad_save_image),
            count
        )
    }

    /**
     * Has the same shape as the VIP variant, but uses material-unlock keys and resolves its prompt
     * string through EditorLib's context instead of the App instance.
     */
    override fun getMaterialRewardedAdInfoBean(count: Int): RewardedAdInfoBean {
        return RewardedAdInfoBean(
            "materialunlock_ad_rewarded",
            "service_material_lock_interstitial",
            EditorLib.getContext().getString(R.string.a028),
            count)
    }

    override suspend fun showRemoveAdTipsSubVipDialogByConfig(manager: FragmentManager) {
        AppDataInfoRepository.getInstance().getTodayData()
    }

    /**
     * Each call builds a new RewardedAdLauncher tied to the given caller rather than reusing one.
     */
    override fun rewardedVideoTipsLauncher(caller: ActivityResultCaller): BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean> {
        return RewardedAdLauncher(caller)
    }
}
