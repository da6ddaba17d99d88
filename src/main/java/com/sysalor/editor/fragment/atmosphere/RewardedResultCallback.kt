/*
 * Handles the rewarded result for the material held by a RewardedLaunchAction, using that action's
 * fragment, position and bean.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean

class RewardedResultCallback(private val action: RewardedLaunchAction) : ActivityResultCallback<RewardedResultBean> {
    override fun onActivityResult(result: RewardedResultBean) {
        // A VIP result applies the material right away.
        if(result.isVip){
            action.fragment.clickUseAtmosphereMaterial(true, action.position, action.bean)
        }
        // A granted reward updates the material data in a coroutine on the fragment before
        // applying it; the two checks are independent, so both branches can run.
        if(result.hasRewarded){
            action.fragment.launch { updateRewardedMaterial(action.fragment,action.position,action.bean) }
        }
    }
}
