/*
 * Declares two factories that turn an image URI into a crop screen Fragment.
 */
package com.sysalor.editor.service.crop

import android.net.Uri
import androidx.fragment.app.Fragment

interface CropService {
    fun cropMainFragment(inputImageUri: Uri): Fragment

    fun cropRatioFragment(inputImageUri: Uri): Fragment
}
