/*
 * Holds payment item ids and trial switches, with defaults that apply when values are not
 * supplied. getPayItemList gathers the three payment items in first, second, third order.
 */
package com.prirara.retouch.bean.vip

import java.io.Serializable

data class VipStrategyBean(
    val Guide_VIP: String = "",
    val first_open_app_pay_id: String = "retouchleap.month.5.99_3",
    val first_payment_item: String = "retounchleap.week.1.99",
    val second_payment_item: String = "retouchleap.month.5.99_3",
    val third_payment_item: String = "retouchleap.year.59.99_3",
    val try_free_for_3_days: Boolean = false,
    val try_free_for_3_days_id: String = "retouchleap.month.5.99_3",
    val try_free_vip_id: String = "retouchleap.month.5.99_3",
    val try_free_switch: Boolean = true
) : Serializable {

    /**
     * Each constant equals the name of one of the three payment item properties.
     */
    companion object {
        const val GUIDE_VIP_FIRST_ITEM = "first_payment_item"
        const val GUIDE_VIP_SECOND_ITEM = "second_payment_item"
        const val GUIDE_VIP_THIRD_ITEM = "third_payment_item"
    }

    /**
     * Empty ids are skipped and duplicates are kept. For example, with second_payment_item set to
     * "", the list holds the first and third ids (size 2). If all three are empty, the list is
     * empty.
     */
    fun getPayItemList(): List<String> {
        val payItemList = mutableListOf<String>()
        if (first_payment_item.isNotEmpty()) {
            payItemList.add(first_payment_item)
        }
        if (second_payment_item.isNotEmpty()) {
            payItemList.add(second_payment_item)
        }
        if (third_payment_item.isNotEmpty()) {
            payItemList.add(third_payment_item)
        }
        return payItemList
    }
}
