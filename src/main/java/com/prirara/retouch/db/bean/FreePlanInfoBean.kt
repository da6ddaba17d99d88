/*
 * Holds the counters and time window of a free-usage plan and works out how many uses remain. An
 * incentive count, when set, replaces the base free count, and VIP status bypasses the counters
 * entirely.
 */
package com.prirara.retouch.db.bean

import com.sysalor.common.util.DateUtil
import com.prirara.retouch.App
import java.io.Serializable

/**
 * 免费计划信息
 */
class FreePlanInfoBean : Serializable {
    var id = 1

    var isWeek = false

    /**
     * 免费次数
     */
    var freeCount = 0

    /**
     * 激励方案次数
     */
    var excitationNumber = 0

    /**
     * 已使用次数
     */
    var useCount = 0

    /**
     * 激励方案是否已通知用户
     */
    var excitationHasNotifyUsers = true

    /**
     * 计划开始时间
     */
    var planStartDate = 0L

    /**
     * 计划结束时间
     */
    var planEndDate = 0L

    /**
     * A nonzero excitationNumber overrides freeCount: free 3 with 1 used gives 2, and incentive 5
     * with 7 used gives 0 rather than -2.
     */
    fun availableCount(): Int {
        val freeCount = if (excitationNumber == 0) freeCount else excitationNumber
        return Math.max(freeCount - useCount, 0)
    }

    /**
     * VIP users pass without the counters being consulted.
     */
    fun availableStatus(): Boolean =
        App.instance.isVip || availableCount() > 0

    /**
     * Prints the plan type, the counts and the window formatted as dates; the incentive fields are
     * left out.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("isWeek:").append(isWeek)
        builder.append(", free_count:").append(freeCount)
        builder.append(", useCount:").append(useCount)
        builder.append(
            ", 免费计划开始时间:"
        ).append(
            DateUtil.formatDate(
                planStartDate,
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        builder.append(
            ",  结束时间:"
        ).append(
            DateUtil.formatDate(
                planEndDate,
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        return builder.toString()
    }
}
