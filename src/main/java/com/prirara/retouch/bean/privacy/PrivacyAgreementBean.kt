/*
 * Serializable holder of version and date strings for the privacy policy and agreement.
 */
package com.prirara.retouch.bean.privacy

import java.io.Serializable

data class PrivacyAgreementBean(
    var agreementVersion: String,
    var privacyDate: String,
    var agreementDate: String,
    var privacyVersion: String
) : Serializable
