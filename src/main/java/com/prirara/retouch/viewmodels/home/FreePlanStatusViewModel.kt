/*
 * Decides two home-screen prompts from remote config, free-plan quota and app state.
 * showInviteFriend calls its callback only when every gate passes in order, and showVipPromotion
 * returns whether the try-free promotion applies. Both return early when the free-plan record is
 * missing.
 */
package com.prirara.retouch.viewmodels.home

import com.prirara.retouch.App
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import app.viewmodel.network.NetworkViewModel

class FreePlanStatusViewModel: NetworkViewModel() {
    suspend fun showInviteFriend(show: () -> Unit) {
        val switchOpen =
            AppRemoteConfig.getInstance().getBoolean("Benefit_Switch", false)
        if (!switchOpen) return
        val freePlanInfo = FreePlanInfoRepository.instance.getFreePlanInfoData() ?: return
        // Proceeds only when networkStatus holds 2; any other value, including null, returns
        // without calling show.
        if (networkStatus.value != 2) return
        // An available count of 1 or 2 passes; 0 or 3 returns.
        if (freePlanInfo.availableCount() !in 1..2) return
        val todayBean = AppDataInfoRepository.getInstance().getTodayData()
        // A null today record or an inCount other than 1 skips the callback.
        if (todayBean?.inCount == 1) show()
    }

    suspend fun showVipPromotion(): Boolean {
        val config = RemoteConfig.getInstance().getVipStrategyConfig()
        if(config.try_free_switch) {
            if(App.instance.isVip) {
                return false
            }

            val freePlanInfo =  FreePlanInfoRepository.instance.getFreePlanInfoData() ?: return false
            if(freePlanInfo.availableCount() == 0) {
                return true
            }
        }
        return false
    }
}
