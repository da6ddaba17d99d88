/*
 * Loads the native gles library on first access and exposes native bitmap and pixel-conversion
 * calls; init stores the Context that EGLEnv.createEGL reads.
 */
package com.brarazo.gles

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap

@SuppressLint("StaticFieldLeak")
object GLLib {
    /**
     * Must be set through init before EGLEnv.createEGL, or lateinit access throws.
     */
    lateinit var context: Context

    init {
        System.loadLibrary("gles")
    }

    @JvmStatic
    fun init(context: Context) {
        GLLib.context = context
    }

    @JvmStatic external fun adjustBitmap(bitmap: Bitmap)
    @JvmStatic external fun nativeCalculateAvgRGB(bitmap: Bitmap): DoubleArray
    @JvmStatic external fun toARBG(data: ByteArray, width: Int, height: Int, output: IntArray)
    @JvmStatic external fun toRBGA(data: ByteArray, width: Int, height: Int, output: IntArray)

}
