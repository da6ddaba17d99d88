/*
 * Device and app helpers that read memory figures, screen size and density, package name and
 * version, EXIF rotation and URL file names. Some helpers take a Context, while screenWidth,
 * screenHeight and getDensity read the shared AIServiceLib.context instead. Package and EXIF
 * lookups catch their exceptions, print the stack trace and fall back to a default: 0, an empty
 * string or null.
 */
package com.sysalor.aiservice.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.sysalor.aiservice.AIServiceLib
import androidx.exifinterface.media.ExifInterface

object CutoutAppUtil {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getRamMemory(context: Context): Float {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // totalMem is in bytes, and dividing by 1024 twice gives MiB; for example, 4294967296
        // bytes becomes 4096.0.
        return mi.totalMem / 1024.0f / 1024.0f
    }

    @JvmStatic
    fun isLowMemory(context: Context): Boolean {
        return false
    }

    /**
     * Same value as screenWidth, but taken from the given context as a Float instead of the global
     * context as an Int.
     */
    fun getWidthInPx(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat()
    }

    fun getHeightInPx(context: Context): Float {
        return context.resources.displayMetrics.heightPixels.toFloat()
    }

    /**
     * 获取App 包名
     *
     * @param context
     * @return 当前应用的包名
     */
    fun getPackageName(context: Context): String {
        // Any exception during the lookup is printed and turned into an empty string.
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    @Suppress("DEPRECATION")
    fun getAppVersionCode(context: Context): Long {
        // Stays 0 when the lookup fails.
        var appVersionCode: Long = 0
        try {
            val packageInfo: PackageInfo
            if (context.packageManager != null
                && context.packageName != null
            ) {
                packageInfo =
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        0
                    )
                // On API 28 and above, longVersionCode also carries the major version in its high
                // 32 bits; older devices only have the int versionCode, widened here to Long.
                appVersionCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appVersionCode
    }

    fun getAppVersionName(context: Context): String? {
        // Stays null when the lookup fails, and versionName itself may also be null.
        var appVersionName: String? = null
        try {
            val packageInfo: PackageInfo
            if (context.packageManager != null
                && context.packageName != null
            ) {
                packageInfo =
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        0
                    )
                appVersionName = packageInfo.versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return appVersionName
    }

    /**
     * 获取屏幕分辨率Width
     */
    val screenWidth: Int
        get() {
            // Recomputed on every read, so the value follows the current display metrics.
            val resources = AIServiceLib.context.resources
            val displayMetrics = resources.displayMetrics
            return displayMetrics.widthPixels
        }

    /**
     * 获取屏幕分辨率Height
     */
    val screenHeight: Int
        get() {
            val resources = AIServiceLib.context.resources
            val displayMetrics = resources.displayMetrics
            return displayMetrics.heightPixels
        }

    /**
     * 获取图片旋转角度
     */
    fun getDegree(imagePath: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(imagePath)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            // Only the three rotation tags map to degrees. Undefined, normal, flipped and
            // transposed orientations keep 0; for example, ORIENTATION_ROTATE_270 gives 270.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 ->                    //【右顶】
                    degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 ->
                    degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 ->
                    degree = 270
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 获取图片旋转角度
     */
    fun getDegree(context: Context, uri: Uri): Int {
        var degree = 0
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            // A null stream makes !! throw, and the catch below turns that into 0. use closes the
            // stream once ExifInterface has been built from it.
            val exifInterface = inputStream!!.use { ExifInterface(it) }
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 ->                    //【右顶】
                    degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 ->
                    degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 ->
                    degree = 270
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return degree
    }

    fun getDensity(): Float {
        val resources = AIServiceLib.context.resources
        val displayMetrics = resources.displayMetrics
        return displayMetrics.density
    }

    /**
     * 返回总内存、可用内存、低内存阈值
     */
    @JvmStatic
    fun getMemoryInfo(context: Context): LongArray? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        // Order is total, available, then low-memory threshold, all in bytes.
        return longArrayOf(
            mi.totalMem,
            mi.availMem,
            mi.threshold
        )
    }

    fun getUrlFileName(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        // Returns the text after the last '/', including any query string. For example,
        // "a/b/c.png?x=1" gives "c.png?x=1", a URL ending in '/' gives an empty string, and a URL
        // with no '/' is returned whole.
        val split = url.split("/").toTypedArray()
        return split[split.size - 1]
    }
}
