/*
 * Declares entry points that open blemish, clone stamp and remove brush screens for an image Uri,
 * plus a suspending flag check.
 */
package com.sysalor.component.service.removebrush

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment

interface RemoveBrushService {
    fun startBlemishActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int)
    fun startCloneStampActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int)
    fun startRemoveBrushActivity(activity: Activity, imageUri: Uri)
    fun startRemoveBrushActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int)
    fun startRemoveBrushActivityForResult(activity: Activity, imageUri: Uri, requestCode: Int)
    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend fun useServiceRetouch(): Boolean
}
