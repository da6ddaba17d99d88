/*
 * Collects an event name, a label and string parameters through chained setters, then apply()
 * hands all three to the analytics entity from AnalysisManager, doing nothing when there is none.
 * Values stay set after apply(), so calling it again resends the same data.
 */
package com.sysalor.common.analytics

import android.content.Context

/**
 * @Description:统计埋点方法
 *
 */
class Builder {
    private val params: MutableMap<String, String> = HashMap()
    private var event: String
    private var label: String

    init {
        params.clear()
        event = ""
        label = ""
    }

    fun addParams(key: String, value: String): Builder {
        params[key] = value
        return this
    }

    fun apply(context: Context) {
        AnalysisManager.getAnalyticsEntity()?.let {
            it.analysis(context, event, label, params)
        }
    }

    fun setEvent(event: String): Builder {
        this.event = event
        return this
    }

    fun setLabel(label: String): Builder {
        this.label = label
        return this
    }

    /**
     * Joins the parts with underscores, e.g. ("home", "vip", "click") gives "home_vip_click";
     * passing no parts gives an empty name.
     */
    fun setEvent(vararg event: String): Builder {
        val sb = StringBuilder()
        for (i in event.indices) {
            if (i != event.size - 1) {
                sb.append(event[i])
                sb.append("_")
            } else {
                sb.append(event[i])
            }
        }
        this.event = sb.toString()
        return this
    }
}
