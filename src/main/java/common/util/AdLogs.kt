package common.util

import common.log.AdLog

/** Ad events (show, pause, destroy ...). */
fun logAd(tag: String, msg: String) = AdLog.debug(tag, msg)

/** Steps of the load flows. */
fun logFlow(tag: String, msg: String) = AdLog.debug(tag, msg)
