/*
 * Forwards permission requests to a lazily loaded PermissionService; when none is loaded, nothing
 * is called.
 */
package com.sysalor.component.service.permission.wrap

import androidx.fragment.app.FragmentActivity
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.permission.PermissionService

object PermissionServiceWrap {

    val service: PermissionService? by lazy { AutoServiceUtil.load(PermissionService::class.java) }

    /**
     * refuseForever defaults to an empty lambda; if service is null, none of the callbacks is
     * invoked.
     */
    fun requestPermission(
        activity: FragmentActivity,
        permission: String,
        granted: () -> Unit,
        refuse: () -> Unit,
        refuseForever: () -> Unit = {}
    ) {
        service?.requestPermission(activity, permission, granted, refuse, refuseForever)
    }
}
