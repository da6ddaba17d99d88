/*
 * Reacts to a rewarded result for a background item. A VIP result applies the background at once.
 * A granted reward first updates the stored background data in a coroutine and then applies it.
 */
package com.sysalor.editor.fragment.clipboard

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.editor.bean.clipboard.BackgroundItemBean

class ClickBgItemCallback(
    private val fragment: ClipboardFragment,
    private val backgroundBean: BackgroundItemBean,
    private val position: Int
) : ActivityResultCallback<RewardedResultBean> {
    override fun onActivityResult(rewardedResult: RewardedResultBean) {
        // The two checks are independent, so a result with both flags set runs both branches.
        if (rewardedResult.isVip) {
            fragment.clickUseBackgroundItem(true, position, backgroundBean)
        }
        if (rewardedResult.hasRewarded) {
            fragment.launch {
                // The data update is called before the item is used, in order within the same
                // coroutine.
                fragment.viewModel.updateBackgroundData(backgroundBean)
                fragment.clickUseBackgroundItem(true, position, backgroundBean)
            }
        }
    }
}
