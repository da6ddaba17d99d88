/*
 * Decides whether the guide page should appear by checking stored app data info and a saved
 * preference flag.
 */
package com.prirara.retouch.repositorys.splash

import com.sysalor.common.util.SPUtil
import com.prirara.retouch.db.repository.AppDataInfoRepository

class SplashRepository {
    companion object {
        val instance: SplashRepository by lazy { SplashRepository() }
    }

    suspend fun showGuidePage(): Boolean {
        val dataInfoList = AppDataInfoRepository.instance.getAppDataInfoList()
        val hasAgreedGuidePrivacy
        = SPUtil.getSP("sp_has_agree_guide_privacy", false)
        // True only when no app data info is stored and the guide privacy flag, which defaults to
        // false, is still unset.
        return dataInfoList.isNullOrEmpty() && !hasAgreedGuidePrivacy
    }
}
