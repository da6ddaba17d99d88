/*
 * Forwards gallery and folder image queries to a lazily loaded PsService.
 */
package com.sysalor.component.service.ps.wrap

import android.app.Activity
import android.net.Uri
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.ps.PsService
import io.reactivex.Observable

object PsServiceWrap {

    val service: PsService? by lazy { AutoServiceUtil.load(PsService::class.java) }

    fun openGallery(activity: Activity, requestCode: Int) {
        service?.openGallery(activity, requestCode)
    }

    /**
     * The parameters named arrayOf and listOf are passed on as folderPaths and imageFormats.
     */
    fun getImageUriByFolder(
        arrayOf: Array<String>,
        sampleSize: Int,
        maxImageNum: Int,
        listOf: List<String>
    ): Observable<List<Uri>> {
        // Without a service this returns Observable.empty(), which completes without emitting any
        // list.
        return service?.getImageUriByFolder(arrayOf, sampleSize, maxImageNum, listOf) ?: Observable.empty()
    }
}
