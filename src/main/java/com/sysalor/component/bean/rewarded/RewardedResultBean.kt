/*
 * Serializable outcome of a rewarded-ad flow, carrying two flags: isVip and hasRewarded.
 */
package com.sysalor.component.bean.rewarded

import java.io.Serializable

data class RewardedResultBean(
    var isVip: Boolean,
    var hasRewarded: Boolean,
) : Serializable
