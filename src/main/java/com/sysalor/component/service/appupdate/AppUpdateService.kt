package com.sysalor.component.service.appupdate

/** Checks for a newer version of the app and offers the update. */
interface AppUpdateService {
    fun update()
}
