/*
 * Process-wide holder for the editor's input bitmap, its output bitmap and the format used to save
 * bitmaps. Any caller can read or replace these fields, and every read or write of the format is
 * logged.
 */
package com.sysalor.editor.cache

import android.graphics.Bitmap
import timber.log.Timber

object BitmapCache {

    /**
     * Starts as PNG until a caller changes it through setBitmapCompressFormat.
     */
    private var bitmapCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG

    //输入原图
    var inputBitmap: Bitmap? = null

    //可输出Bitmap
    var outputBitmap: Bitmap? = null

    /**
     * bitmap 保存格式
     */
    fun getBitmapCompressFormat(): Bitmap.CompressFormat {
        Timber.d("综合编辑 bitmap 格式:${bitmapCompressFormat.name}")
        return bitmapCompressFormat
    }

    fun setBitmapCompressFormat(bitmapCompressFormat: Bitmap.CompressFormat) {
        this.bitmapCompressFormat = bitmapCompressFormat
        Timber.d("综合编辑 bitmap 格式:${bitmapCompressFormat.name}")
    }
}
