/*
 * Holds a sky-replacement setup: a saturated image path, a filter image path, a sky image path, an
 * opacity and a blend type code. setRootPathUpdateAll turns the stored relative paths into full
 * ones before the bitmap getters decode them, and getFrameXfermode maps the type code to a
 * PorterDuff mode.
 */
package com.sysalor.editor.replacesky.bean

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff.Mode

import com.sysalor.common.util.BitmapUtil

import java.io.File
import java.io.Serializable

data class ReplaceSkyConfig(
    var Colorful: String = "", // 高饱和图片
    var FilterMaterialId: String = "", // 滤镜素材id
    var SkyMaterialId: String = "", // 天空素材id
    var percent: Float = 1F, // 透明度
    var type: String = ""
) : Serializable {

    fun getColorfulBitmap(context: Context): Bitmap? {
        // An empty path means the image is absent, so null is returned without calling BitmapUtil.
        // The other two getters follow the same rule.
        if (Colorful.isEmpty()) {
            return null
        }
        return BitmapUtil.decodeFile(context, Colorful)
    }

    fun getFilterBitmap(context: Context): Bitmap? {
        if (FilterMaterialId.isEmpty()) {
            return null
        }
        return BitmapUtil.decodeFile(context, FilterMaterialId)
    }

    fun getSkyMaterialBitmap(context: Context): Bitmap? {
        if (SkyMaterialId.isEmpty()) {
            return null
        }
        return BitmapUtil.decodeFile(context, SkyMaterialId)
    }

    // 获取合成混入方法
    fun getFrameXfermode(): Mode? {
        // Code "1" and any code not listed, such as "" or "8", both leave mode null.
        var mode: Mode? = null
        when (type) {
            "1" -> mode = null
            "2" -> mode = Mode.SCREEN
            "3" -> mode = Mode.MULTIPLY
            "4" -> mode = Mode.DARKEN
            "5" -> mode = Mode.LIGHTEN
            "6" -> mode = Mode.OVERLAY
            "7" -> mode = Mode.ADD
            else -> {}
        }
        return mode
    }

    // 设置根路径
    fun setRootPathUpdateAll(rootPath: String) {
        // Only non-empty paths get the prefix, so the getters still return null for empty ones. A
        // second call prefixes again, for example "a.png" becomes "r/a.png" and then "r/r/a.png".
        if (Colorful.isNotEmpty()) {
            Colorful = StringBuilder(rootPath).append(File.separator).append(Colorful).toString()
        }
        if (FilterMaterialId.isNotEmpty()) {
            FilterMaterialId = StringBuilder(rootPath).append(File.separator).append(FilterMaterialId).toString()
        }
        if (SkyMaterialId.isNotEmpty()) {
            SkyMaterialId = StringBuilder(rootPath).append(File.separator).append(SkyMaterialId).toString()
        }
    }

}
