package com.sysalor.aiservice.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sysalor.aiservice.AIServiceLib
import org.wysaid.nativePort.CGENativeLibrary

/** Image loading for the native image library. */
object FilterUtil {

    /**
     * Loads the images the native library asks for by name from the app's assets (null when there
     * is no such asset) and recycles each one when the library is done with it.
     */
    fun getEditLoadImageCallBack(): CGENativeLibrary.LoadImageCallback =
        object : CGENativeLibrary.LoadImageCallback {
            override fun loadImage(name: String, arg: Any?): Bitmap? =
                try {
                    AIServiceLib.getContext().assets.open(name).use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    log("FilterUtil", "loadImage $name failed: ${e.message}")
                    null
                }

            override fun loadImageOK(bmp: Bitmap?, arg: Any?) {
                bmp?.recycle()
            }
        }
}
