/*
 * Facade over whichever AdService implementation ServiceLoader finds, so callers need no null
 * checks for the service itself. The lookup runs once, on first use, and its result is cached,
 * including a null result. Each call forwards to the implementation when present; otherwise
 * lookups return defaults and the suspend actions do nothing.
 */
package com.sysalor.component.service.ad.wrap

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.FragmentManager
import com.sysalor.component.bean.FunVipConfigBean
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.ad.AdService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdServiceWrap {

    private val serviceLazy = lazy {
        AutoServiceUtil.load(AdService::class.java)
    }

    /**
     * Runs on the IO dispatcher, so both the first service lookup and the config fetch start off
     * the caller's thread.
     */
    suspend fun getFunVipConfig(): FunVipConfigBean = withContext(Dispatchers.IO) {
        getService()?.getFunVipConfig() ?: FunVipConfigBean()
    }


    /**
     *  @param index 1表示视频素材   2表示图片素材
     */
    fun getMaterialRewardedAdInfoBean(index: Int): RewardedAdInfoBean =
        getService()?.getMaterialRewardedAdInfoBean(index) ?: RewardedAdInfoBean("")


    fun getVipFunConfigRewardedAdInfo(index: Int): RewardedAdInfoBean =
        getService()?.getVipFunConfigRewardedAdInfo(index) ?: RewardedAdInfoBean("")

    /**
     * Stays nullable, unlike the other lookups, so callers must handle having no launcher.
     */
    fun rewardedVideoTipsLauncher(
        caller: ActivityResultCaller,
    ): BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        getService()?.rewardedVideoTipsLauncher(caller)

    suspend fun showRemoveAdTipsSubVipDialogByConfig(manager: FragmentManager) {
        getService()?.showRemoveAdTipsSubVipDialogByConfig(manager)
    }


    suspend fun updateAdConfig() {
        getService()?.updateAdConfig()
    }

    private fun getService(): AdService? = serviceLazy.value
}
