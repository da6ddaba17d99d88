/*
 * Handles the rewarded-ad dialog result for ReplaceBgActivity. A VIP user, or a user who watched
 * the ad, gets the watermark removed and the image saved.
 */
package com.sysalor.editor.activity

import android.text.TextUtils
import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.material.data.local.MaterialLocalData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RewardDialogResultCallback(
    val activity: ReplaceBgActivity,
    private val scope: CoroutineScope
) : ActivityResultCallback<RewardedResultBean> {
    override fun onActivityResult(bean: RewardedResultBean) {
        if (bean.isVip) {
            activity.removeWatermark()
            activity.save()
        }
        // This is a separate if, not an else-if. A result that is both VIP and rewarded runs
        // removeWatermark and save twice.
        if (bean.hasRewarded) {
            activity.hasRewarded = true
            activity.removeWatermark()
            if (!TextUtils.isEmpty(activity.themeId)) {
                // The free-use record is written on the IO dispatcher in the caller's scope, and
                // only when a theme id is set. save() below does not wait for this write.
                scope.launch(Dispatchers.IO) {
                    MaterialLocalData.getInstance().updateFreeData(
                        activity.themeId,
                        activity.pic
                    )
                }
            }
            activity.save()
        }
    }
}
