/*
 * Serializable free-count record, where isReady starts false unless the caller sets it.
 */
package com.prirara.retouch.bean.vip

import java.io.Serializable

data class FreePlanBean(
    val free_count: Int,
    var is_week: Boolean,
    var isReady: Boolean = false
) : Serializable
