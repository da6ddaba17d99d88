package com.sysalor.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Date formatting and day comparisons. */
object DateUtil {

    /** The day form written by [dateFormat] and read back by [isToday], e.g. 2024-03-05. */
    private const val DAY_PATTERN = "yyyy-MM-dd"

    /** The day of [date] in the yyyy-MM-dd form, e.g. 2024-03-05. */
    fun dateFormat(date: Date): String = SimpleDateFormat(DAY_PATTERN, Locale.US).format(date)

    /**
     * Whether [date], a text starting with a yyyy-MM-dd day (as written by [dateFormat]), is
     * today on the device clock. Empty or unreadable text is not today.
     */
    fun isToday(date: String?): Boolean {
        if (date.isNullOrEmpty()) {
            return false
        }
        val day = try {
            SimpleDateFormat(DAY_PATTERN, Locale.US).parse(date)
        } catch (e: ParseException) {
            null
        } ?: return false
        val then = Calendar.getInstance().apply { time = day }
        val now = Calendar.getInstance()
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }

    /** [time] in milliseconds written with [pattern], e.g. "yyyy-MM-dd HH:mm:ss". */
    fun formatDate(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    /**
     * [time] moved by [amount] units of the Calendar [field], in milliseconds; e.g. Calendar.DATE
     * and 7 gives the same clock time a week later.
     */
    fun addDate(time: Long, field: Int, amount: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.add(field, amount)
        return calendar.timeInMillis
    }

    /**
     * [time] cut down to what [pattern] keeps, in milliseconds: it is written with the pattern
     * and read back. With "yyyy-MM-dd" every moment of a day gives that day's local midnight, so
     * the result serves as a key for the day.
     */
    fun getTime(time: Long, pattern: String): Long {
        val format = SimpleDateFormat(pattern, Locale.US)
        return format.parse(format.format(Date(time)))?.time ?: time
    }
}
