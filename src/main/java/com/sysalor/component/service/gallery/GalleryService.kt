/*
 * Contract for gallery features: refreshing and reading a materials count, and launching image
 * pickers from an activity or a fragment with an optional filter set and request code.
 */
package com.sysalor.component.service.gallery

import android.app.Activity

import androidx.fragment.app.Fragment

import io.reactivex.disposables.Disposable

interface GalleryService {

    fun updateMaterialsCount(): Disposable

    fun freeMaterialsCount(): Int

    fun startMaterialImageSingleSelectActivity(
        activity: Activity,
        requestNumber: Int,
        isClearImageSelectData: Boolean,
        isCrop: Int
    )

    /**
     * Interface defaults only take effect when a caller omits arguments, and GalleryServiceWrap
     * always passes all five arguments explicitly.
     */
    fun startGallery(
        activity: Activity,
        number: Int,
        isShowCamera: Boolean = false,
        filterSet: ArrayList<Int>? = null,
        requestCode: Int? = null,
    )

    fun startGallery(
        fragment: Fragment,
        number: Int,
        isShowCamera: Boolean,
        filterSet: ArrayList<Int>? = null,
        requestCode: Int? = null,
    )
}
