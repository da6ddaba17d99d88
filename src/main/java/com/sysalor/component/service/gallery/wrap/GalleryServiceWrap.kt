/*
 * Static facade over the GalleryService implementation loaded through AutoServiceUtil. Each method
 * forwards to that implementation, and when none was loaded it either does nothing or returns a
 * fallback value.
 */
package com.sysalor.component.service.gallery.wrap

import android.app.Activity

import androidx.fragment.app.Fragment

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.gallery.GalleryService

import java.util.ArrayList

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object GalleryServiceWrap {

    /**
     * This renames the JVM getter of the delegated property so it does not clash with the
     * getService() function below.
     */
    @get:JvmName("serviceValue")
    private val service by lazy {
        AutoServiceUtil.load(GalleryService::class.java)
    }

    /**
     * Returns the lazily loaded instance, or null when no implementation was found, and every
     * forwarding method below goes through it.
     */
    fun getService(): GalleryService? {
        return service
    }

    fun updateMaterialsCount(): Disposable {
        // Without an implementation, this subscribes to an empty Observable so the caller still
        // receives a Disposable it can dispose.
        return getService()?.updateMaterialsCount()?:Observable.empty<String>().subscribe()
    }

    fun freeMaterialsCount():Int{
        // Falls back to 3 when no implementation is loaded.
        return getService()?.freeMaterialsCount()?:3
    }

    fun startGallery(
        context: Activity,
        number: Int,
        isShowCamera: Boolean,
        filterSet: ArrayList<Int>?,
        requestCode: Int?,
    ) {
        getService()?.startGallery(context, number, isShowCamera, filterSet, requestCode)
    }

    fun startGallery(
        context: Fragment,
        number: Int,
        isShowCamera: Boolean,
        filterSet: ArrayList<Int>?,
        requestCode: Int?,
    ) {
        getService()?.startGallery(context, number, isShowCamera, filterSet, requestCode)
    }

    fun startMaterialImageSingleSelectActivity(
        activity: Activity,
        requestNumber: Int,
        isClearImageSelectData: Boolean,
        isCrop: Int
    ) {
        getService()?.startMaterialImageSingleSelectActivity(
            activity,
            requestNumber,
            isClearImageSelectData,
            isCrop
        )
    }

    fun startMultipleGalleryActivityForResult(fragment: Fragment, requestNumber: Int, limit: Int) {
        // No-op.
    }
}
