/*
 * Exposes the home function list and decides the VIP promotion: it returns true only when the
 * try-free switch is on, the user is not VIP and the free plan has zero available uses.
 */
package com.prirara.retouch.viewmodels.home

import androidx.lifecycle.ViewModel
import com.prirara.retouch.App
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.repositorys.home.HomeFuncRepository

class HomeFuncViewModel : ViewModel() {
    suspend fun getFuncLists() =
        HomeFuncRepository.instance.getFuncList()

    suspend fun showVipPromotion(): Boolean {
        val config = RemoteConfig.getInstance().getVipStrategyConfig()
        if(config.try_free_switch) {
            if(App.instance.isVip) {
                return false
            }

            // A missing free-plan record yields false.
            val freePlanInfo =  FreePlanInfoRepository.instance.getFreePlanInfoData() ?: return false
            if(freePlanInfo.availableCount() == 0) {
                return true
            }
        }
        return false
    }
}
