/*
 * Applies a lookup colour filter to a private, mutable ARGB_8888 copy of the given bitmap. The
 * GLImage gets that copy and the filter once, at construction; each render only swaps the lookup
 * bitmap and saves the result.
 */
package com.sysalor.editor.view.sky.util

import android.content.Context
import android.graphics.Bitmap
import com.brarazo.gles.GLImage
import com.brarazo.gles.filter.GLLookupFilter00

class SkyHelper(var context: Context, bitmap: Bitmap) {

    private val sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

    //用户操作的时候渲染图像的类
    private val glImage = GLImage(context)
    //色彩滤镜
    private val lookupFilter = GLLookupFilter00()

    init {
        glImage.setImage(sourceBitmap)
        glImage.setFilter(lookupFilter)
    }

    /**
     * 渲染将要修改的bitmap功能
     */
    fun bitmapWithApplyFilter(multiply: Bitmap?): Bitmap {
        // With no usable lookup bitmap, the unfiltered copy itself is returned, so callers share
        // the same object that release recycles.
        return if (multiply == null || multiply.isRecycled)
            sourceBitmap
        else {
            lookupFilter.setBitmap(multiply)
            lookupFilter.setIntensity(1f)
            glImage.save()
        }
    }

    fun release() {
        sourceBitmap.recycle()
    }
}
