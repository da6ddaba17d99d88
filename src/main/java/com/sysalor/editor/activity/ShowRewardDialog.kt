/*
 * Waits 300 ms, then opens the material rewarded-ad dialog with the save-image message. Its result
 * goes to RewardDialogResultCallback using this scope.
 */
package com.sysalor.editor.activity

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.showRewardDialog(
    activity: ReplaceBgActivity,
){
    delay(300)
    // Nothing opens when rewardedAdLauncher is null.
    activity.rewardedAdLauncher?.launch(
        AdServiceWrap.getMaterialRewardedAdInfoBean(activity.getRpBgMaterialClickPos()).apply {
            message = activity.getString(R.string.vip_lib_watch_one_ad_save_image)
        },RewardDialogResultCallback(activity, this)
    )
}
