/*
 * Groups the seven editing sections (face, adjust, background, filter, atmosphere, frame and crop)
 * into one serializable value. Each section is a val, so the constructor and set copy state into
 * the existing section objects rather than swapping them, and outside references to a section stay
 * valid. Equality and hashing cover the same seven sections in the same order, so equal Params
 * give equal hashes as long as each section does.
 */
package com.brarazo.gles.params

import android.util.Log
import com.sysalor.editor.view.editor.params.AdjustParams
import java.io.Serializable

/**
 * Passing an existing Params makes a copy of it; passing null or nothing leaves every section at
 * its defaults.
 */
class Params(params: Params? = null) : Serializable {
    val faceParams = FaceParams()
    val adjustParams = AdjustParams()
    val backgroundParams = BackgroundParams()
    val filterParams = FilterParams()
    val atmosphereParams = AtmosphereParams()
    val frameParams = FrameParams()
    val cropParams = CropParams()

    /**
     * The safe call only guards against a null params, because every section property is a
     * non-null val.
     */
    init {
        params?.faceParams?.let {
            faceParams.set(it)
        }
        params?.adjustParams?.let {
            adjustParams.set(it)
        }
        params?.backgroundParams?.let {
            backgroundParams.set(it)
        }
        params?.filterParams?.let {
            filterParams.set(it)
        }
        params?.atmosphereParams?.let {
            atmosphereParams.set(it)
        }
        params?.frameParams?.let {
            frameParams.set(it)
        }
        params?.cropParams?.let {
            cropParams.set(it)
        }
    }

    /**
     * Checks the sections in a fixed order and returns at the first mismatch, so the log lines
     * show how far the comparison got before it failed.
     */
    override fun equals(other: Any?): Boolean {
        if (Params::class.java != other?.javaClass) return false
        other as Params
        if (faceParams != other.faceParams) return false
        Log.e("params>>>>>", "face ==")
        // Same check as the != used for the other sections, written as an explicit equals call.
        if (!adjustParams.equals(other.adjustParams)) return false
        Log.e("params>>>>>", "adjust ==")
        if (backgroundParams != other.backgroundParams) return false
        Log.e("params>>>>>", "background ==")
        if (filterParams != other.filterParams) return false
        Log.e("params>>>>>", "filter ==")
        if (atmosphereParams != other.atmosphereParams) return false
        Log.e("params>>>>>", "atmosphere ==")
        if (frameParams != other.frameParams) return false
        Log.e("params>>>>>", "frame ==")
        if (cropParams != other.cropParams) return false
        return true
    }

    override fun hashCode(): Int {
        var result = faceParams.hashCode()
        result = 31 * result + adjustParams.hashCode()
        result = 31 * result + backgroundParams.hashCode()
        result = 31 * result + filterParams.hashCode()
        result = 31 * result + atmosphereParams.hashCode()
        result = 31 * result + frameParams.hashCode()
        result = 31 * result + cropParams.hashCode()
        return result
    }

    /**
     * Relies on each section's own set, so how far the copy goes depends on those methods.
     */
    fun set(params: Params) {
        faceParams.set(params.faceParams)
        adjustParams.set(params.adjustParams)
        backgroundParams.set(params.backgroundParams)
        filterParams.set(params.filterParams)
        atmosphereParams.set(params.atmosphereParams)
        frameParams.set(params.frameParams)
        cropParams.set(params.cropParams)
    }
}
