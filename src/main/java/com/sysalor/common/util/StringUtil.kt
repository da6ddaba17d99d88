package com.sysalor.common.util

/** Text parsing helpers. */
object StringUtil {

    private val PERIOD = Regex("""P(?:(\d+)Y)?(?:(\d+)M)?(?:(\d+)W)?(?:(\d+)D)?""")

    /**
     * Days in an ISO 8601 period as used for store subscriptions and trials, counting a year as
     * 365 days, a month as 30 and a week as 7: "P3D" gives 3, "P1W" 7, "P1M" 30, "P6M" 180 and
     * "P1Y" 365; parts add up, so "P1M2D" gives 32. Null, empty or unreadable text gives 0.
     */
    fun parseDuration(period: String?): Int {
        val match = period?.trim()?.uppercase()?.let { PERIOD.matchEntire(it) } ?: return 0
        val (years, months, weeks, days) = match.destructured
        return years.toDays(365) + months.toDays(30) + weeks.toDays(7) + days.toDays(1)
    }

    private fun String.toDays(daysPerUnit: Int): Int = (toIntOrNull() ?: 0) * daysPerUnit
}
