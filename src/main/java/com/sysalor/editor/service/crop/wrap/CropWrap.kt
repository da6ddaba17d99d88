/*
 * Gives callers one entry point to the crop screens. It loads the CropService implementation once,
 * on first use, and returns null from either method when the loader yields no service.
 */
package com.sysalor.editor.service.crop.wrap

import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.editor.service.crop.CropService

object CropWrap {
    private val service by lazy {
        AutoServiceUtil.load(CropService::class.java)
    }

    fun cropMainFragment(inputImageUri: Uri): Fragment? = service?.cropMainFragment(inputImageUri)

    fun cropRatioFragment(inputImageUri: Uri): Fragment? = service?.cropRatioFragment(inputImageUri)
}
