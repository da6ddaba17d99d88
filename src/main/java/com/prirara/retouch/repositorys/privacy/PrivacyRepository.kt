/*
 * Reads the privacy agreement bean from remote config and reduces it to one version string, served
 * through a lazily created shared instance.
 */
package com.prirara.retouch.repositorys.privacy

import com.prirara.retouch.bean.privacy.PrivacyAgreementBean
import com.prirara.retouch.repositorys.remote.AppRemoteConfig

class PrivacyRepository {

    suspend fun getPrivacyInfo(): String {
        val remoteConfig = AppRemoteConfig.getInstance()
        val privacyBean: PrivacyAgreementBean? =
            remoteConfig.getBeanData("PrivacyAgreementSwitch", PrivacyAgreementBean::class.java)
        // With no such bean, "0000" is returned; otherwise privacyVersion is appended to
        // agreementVersion, so "12" and "3" give "123".
        return if (null != privacyBean) {
            privacyBean.agreementVersion + privacyBean.privacyVersion
        } else {
            "0000"
        }
    }

    companion object PrivacyRepositoryCompanion {
        private var instance: PrivacyRepository? = null

        fun getInstance(): PrivacyRepository =
            instance ?: synchronized(this) {
                instance ?: PrivacyRepository().also { instance = it }
            }
    }
}
