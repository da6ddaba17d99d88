package com.sysalor.material.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * [time] in milliseconds written with [pattern], e.g. "yyyy-MM-dd HH:mm:ss".
     */
    @JvmStatic
    fun formatDate(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /**
     * The current time moved by [amount] units of the Calendar [field], in milliseconds; e.g.
     * Calendar.HOUR_OF_DAY (11) and 2 gives two hours from now.
     */
    @JvmStatic
    fun addDate(field: Int, amount: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.add(field, amount)
        return calendar.timeInMillis
    }
}
