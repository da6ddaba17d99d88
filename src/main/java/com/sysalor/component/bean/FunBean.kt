/*
 * Describes how one feature is paid for: payment_method holds one of the four companion codes, and
 * getVipSwitchType runs the single callback that matches it, treating any unknown code as
 * VIP-only.
 */
package com.sysalor.component.bean

import java.io.Serializable

/**
 * @Description 点击单个Fun配置对象
 */
data class FunBean(
    var payment_method: Int = PAYMENT_VIP_AFTER_REWARDED,
    var vip_switch: Boolean = false
) : Serializable {
    companion object {
        // 只能VIP
        const val PAYMENT_VIP = 1

        // 普通奖励
        const val PAYMENT_REWARDED = 2

        // VIP、奖励可以切换
        const val PAYMENT_VIP_AFTER_REWARDED = 3

        // 所有人都可以使用
        const val PAYMENT_FREE = 4
    }

    fun getVipSwitchType(
        free: () -> Unit,
        vip: () -> Unit,
        rewarded: () -> Unit,
        vipAfterRewarded: () -> Unit
    ) {
        // Exactly one callback runs per call; for example, payment_method 0 or 5 falls to else and
        // runs vip.
        when (payment_method) {
            PAYMENT_FREE -> free.invoke()
            PAYMENT_VIP -> vip.invoke()
            PAYMENT_REWARDED -> rewarded.invoke()
            PAYMENT_VIP_AFTER_REWARDED -> vipAfterRewarded.invoke()
            else -> vip.invoke()
        }
    }

    /**
     * Returns the raw payment code, not a yes/no flag.
     */
    fun isVipFun(): Int {
        return payment_method
    }
}
