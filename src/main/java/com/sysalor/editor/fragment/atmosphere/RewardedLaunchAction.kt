/*
 * Starts the rewarded flow for a material through the fragment's rewardedAdLauncher.
 * RewardedResultCallback later reads the fragment, position and bean back from this action.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.bean.MaterialDataItemBean

class RewardedLaunchAction(val fragment: AtmosphereFragment, val position: Int, val bean: MaterialDataItemBean) : Function0<Unit> {
    override fun invoke() {
        fragment.rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10080), RewardedResultCallback(this))
    }
}
