/*
 * Forwards update requests to a lazily loaded AppUpdateService and does nothing when loading
 * yields null.
 */
package com.sysalor.component.service.appupdate.wrap

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.appupdate.AppUpdateService

object AppUpdateServiceWrap {

    private val service by lazy { AutoServiceUtil.load(AppUpdateService::class.java) }

    fun update() {
        service?.update()
    }
}
