/*
 * Small Android extension helpers: a touch hit test for a Path, plus checks for a usable Bitmap,
 * an existing content Uri and a visible View, and a color resource lookup. The hit test turns the
 * path into a Region clipped to the path's bounds, then walks the region's rectangles.
 */
package com.sysalor.editor.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.abs

fun Context.covertColor(color: Int): Int {
    return ContextCompat.getColor(this, color)
}

/**
 * 对Path进行触摸事件检测
 */
fun Path.contain(x: Float, y: Float): Boolean {
    val rectF = RectF()
    computeBounds(rectF, true)
    val region = Region()
    region.setPath(this, Region(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()))
    val scanPath = RegionIterator(region)
    val path = Rect()
    while (scanPath.next(path)) {
        // A point hits when x lies inside a scan rectangle horizontally and that rectangle's
        // vertical centre is within 50 px of y; for example, a centre of 100 matches y from 50 to
        // 150.
        if (path.left <= x && path.right >= x && abs(path.centerY() - y) <= 50)
            return true
    }
    return false
}


fun Bitmap?.isUseful(): Boolean {
    return this != null && !isRecycled && width > 0 && height > 0 && config != null
}

fun Uri.uriIsExists(context: Context): Boolean {
    val cursor = context.contentResolver.query(this, null, null, null, null)
    var result = false
    if (cursor != null) {
        result = cursor.moveToNext()
        cursor.close()
    }
    return result
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}
