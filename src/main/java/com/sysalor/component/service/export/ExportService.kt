/*
 * Contract for exporting an image, supplied either as a bitmap or as a URI with a template flag,
 * under a request code.
 */
package com.sysalor.component.service.export

import android.graphics.Bitmap
import android.net.Uri

import androidx.fragment.app.FragmentActivity

interface ExportService {
    fun exportImage(context: FragmentActivity?, requestCode: Int, bitmap: Bitmap?)
    fun exportImage(context: FragmentActivity?, requestCode: Int, imageUri: Uri?, isTemplate: Boolean)
}
