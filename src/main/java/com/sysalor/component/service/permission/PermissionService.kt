/*
 * Declares a permission request that reports its outcome through one of three callbacks.
 */
package com.sysalor.component.service.permission

import androidx.fragment.app.FragmentActivity

interface PermissionService {
    fun requestPermission(
        activity: FragmentActivity,
        permission: String,
        granted: () -> Unit,
        refuse: () -> Unit,
        refuseForever: () -> Unit
    )
}
