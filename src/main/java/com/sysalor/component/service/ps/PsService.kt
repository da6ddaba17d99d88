/*
 * Declares gallery opening by request code and an Observable that emits lists of image Uris found
 * under given folders.
 */
package com.sysalor.component.service.ps

import android.app.Activity
import android.net.Uri
import io.reactivex.Observable

interface PsService {
    fun openGallery(activity: Activity, requestCode: Int)

    fun getImageUriByFolder(
        folderPaths: Array<String>,
        sampleSize: Int,
        maxImageNum: Int,
        imageFormats: List<String>
    ): Observable<List<Uri>>
}
