package com.sysalor.common.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

/** Unit conversion and screen sizes. */
object DimenUtil {

    /** [dp] in whole pixels, rounded; e.g. 50 dp is 150 px at density 3. */
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** [dp] in pixels, unrounded; e.g. 1.5 dp is 4.5 px at density 3. */
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** [sp] in whole pixels, rounded, following the user's font scale. */
    fun sp2px(context: Context, sp: Int): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics) + 0.5f).toInt()

    /** Width of the app's display area in pixels; the system metrics are used without a context. */
    fun getWidthInPx(context: Context?): Float = metrics(context).widthPixels.toFloat()

    /** Height of the app's display area in pixels; the system metrics are used without a context. */
    fun getHeightInPx(context: Context?): Float = metrics(context).heightPixels.toFloat()

    /**
     * The full screen size in pixels as width x height, e.g. "1080x2340", bars included. Falls back
     * to the app's display area when the real size cannot be read.
     */
    @Suppress("DEPRECATION")
    fun getPhoneResolution(context: Context?): String {
        var metrics = metrics(context)
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (windowManager != null) {
            metrics = DisplayMetrics().also { windowManager.defaultDisplay.getRealMetrics(it) }
        }
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics
}
