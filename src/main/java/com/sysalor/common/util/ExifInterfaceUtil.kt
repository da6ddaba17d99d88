package com.sysalor.common.util

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface

/** Reads EXIF data of images. */
object ExifInterfaceUtil {

    /**
     * The clockwise rotation (0, 90, 180 or 270) the image at [uri] must be turned by to stand
     * upright; 0 when it has no orientation tag or cannot be read.
     */
    @JvmStatic
    fun getDegree(context: Context, uri: Uri): Int =
        try {
            context.contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        } catch (e: Exception) {
            0
        }
}
