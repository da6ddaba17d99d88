/*
 * Forwards each RemoveBrushService call to a lazily loaded implementation; every start method
 * silently does nothing when none is loaded, and useServiceRetouch reports false.
 */
package com.sysalor.component.service.removebrush.wrap

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.removebrush.RemoveBrushService

object RemoveBrushServiceWrap {

    /**
     * Resolved once on first access through AutoServiceUtil; later calls reuse the same value,
     * including null.
     */
    val service: RemoveBrushService? by lazy { AutoServiceUtil.load(RemoveBrushService::class.java) }

    fun startBlemishActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        service?.startBlemishActivityForResult(fragment, imageUri, requestCode)
    }

    fun startCloneStampActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        service?.startCloneStampActivityForResult(fragment, imageUri, requestCode)
    }

    fun startRemoveBrushActivity(activity: Activity, imageUri: Uri) {
        service?.startRemoveBrushActivity(activity, imageUri)
    }

    fun startRemoveBrushActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        service?.startRemoveBrushActivityForResult(fragment, imageUri, requestCode)
    }

    /**
     * The two overloads differ only in the caller type, Fragment or Activity, that is passed on.
     */
    fun startRemoveBrushActivityForResult(activity: Activity, imageUri: Uri, requestCode: Int) {
        service?.startRemoveBrushActivityForResult(activity, imageUri, requestCode)
    }

    suspend fun useServiceRetouch(): Boolean {
        // With no service this returns false at once without suspending.
        return service?.useServiceRetouch() ?: false
    }
}
