/*
 * Keeps a per-day visit count in shared preferences: recordDailyVisit adds one when the stored
 * date string is today, and otherwise stamps today's date and restarts the count at 1.
 */
package app.util

import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.SPUtil
import timber.log.Timber
import java.util.Date

object ShareVisitStats {

    @JvmStatic
    fun getSpInt(key: String?): Int = SPUtil.getSP(key, 0)

    @JvmStatic
    fun getSpString(key: String?): String = SPUtil.getSP(key, "") ?: ""

    @JvmStatic
    fun saveShareCount(key: String, count: Int) {
        SPUtil.setSP(key, count)
        Timber.tag("App使用数据").d("更新进入分享界面次数：" + count)
    }

    @JvmStatic
    fun recordDailyVisit(keySp: String, keyTime: String) {
        val sp = getSpString(keyTime)
        val times = getSpInt(keySp)
        // E.g. a stored count of 4 stamped today becomes 5, while one stamped on any earlier day
        // becomes 1.
        if (DateUtil.isToday(sp)) {
            saveShareCount(keySp, times + 1)
        } else {
            val date = Date()
            SPUtil.setSP(keyTime, DateUtil.dateFormat(date))
            Timber.tag("App使用数据").d("更新进入分享界面时间：" + DateUtil.dateFormat(date))
            saveShareCount(keySp, 1)
        }
    }
}
