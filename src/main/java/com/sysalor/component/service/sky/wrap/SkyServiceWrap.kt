/*
 * Turns a file path into a file URI, wraps it in a GalleryImage and forwards it with both codes to
 * a SkyService loaded on first use; when none loads, the call does nothing.
 */
package com.sysalor.component.service.sky.wrap

import android.net.Uri

import androidx.fragment.app.Fragment

import com.prirara.retouch.bean.gallery.GalleryImage
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.sky.SkyService

import java.io.File

object SkyServiceWrap {
    private val service by lazy {
        AutoServiceUtil.load(SkyService::class.java)
    }

    fun openSky(fragment: Fragment, path: String, requestCode: Int, resultCode: Int) {
        // The path is not checked for existence before it is converted.
        val uri = Uri.fromFile(File(path))
        service?.openSky(
            fragment,
            GalleryImage(null).also {
                it.uri = uri
            },
            requestCode,
            resultCode
        )
    }
}
