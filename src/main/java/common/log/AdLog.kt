package common.log

import com.sysalor.ad.AdConfigure
import timber.log.Timber

/** Log of the ad module; written only while AdConfigure.instance.isShowLog is on. */
object AdLog {
    fun debug(tag: String, msg: String) {
        if (AdConfigure.instance.isShowLog) Timber.tag(tag).d(msg)
    }

    fun info(tag: String, msg: String) {
        if (AdConfigure.instance.isShowLog) Timber.tag(tag).i(msg)
    }
}

fun logDebug(tag: String, msg: String) = AdLog.debug(tag, msg)

fun logInfo(tag: String, msg: String) = AdLog.info(tag, msg)
