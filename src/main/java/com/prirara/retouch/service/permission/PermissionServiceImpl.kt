/*
 * Registers a PermissionService through AutoService that forwards each request to an activity
 * extension, passing the granted and refuse callbacks through unchanged.
 */
package com.prirara.retouch.service.permission

import androidx.fragment.app.FragmentActivity
import com.sysalor.component.service.permission.PermissionService
import com.google.auto.service.AutoService
import util.extension.openPermissionSettings
import util.extension.requestPermissionWithCallbacks

@AutoService(PermissionService::class)
class PermissionServiceImpl : PermissionService {

    override fun requestPermission(
        activity: FragmentActivity,
        permission: String,
        granted: () -> Unit,
        refuse: () -> Unit,
        refuseForever: () -> Unit
    ) {
        activity.requestPermissionWithCallbacks(
            permission,
            granted,
            refuse,
            {
                // On a permanent refusal, the app settings screen is opened first, then
                // refuseForever runs.
                activity.openPermissionSettings(0)
                refuseForever()
            })
    }

}
