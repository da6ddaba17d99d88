/*
 * Forwards image export requests to the ExportService implementation that AutoServiceUtil loads,
 * and silently does nothing when no implementation is found.
 */
package com.sysalor.component.service.export.wrap

import android.graphics.Bitmap
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.export.ExportService

object ExportServiceWrap {

    /**
     * The implementation is loaded on first use and then cached, and the result may be null, so
     * both calls below use a safe call.
     */
    private val service by lazy {
        AutoServiceUtil.load(ExportService::class.java)
    }

    fun exportImage(activity: FragmentActivity, requestCode: Int, bitmap: Bitmap) {
        service?.exportImage(activity, requestCode, bitmap)
    }

    fun exportImage(context: FragmentActivity, requestCode: Int, imageUri: Uri, isTemplate: Boolean) {
        service?.exportImage(context, requestCode, imageUri, isTemplate)
    }
}
