package com.brarazo.gles.view.curve.util

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator
import kotlin.math.abs

/**
 * Builds a region from the path, clipped to its bounds, and scans its rectangles. Returns true
 * when x lies within a rectangle's horizontal span and that rectangle's vertical centre is within
 * 50 px of y. An empty path yields no rectangles and returns false.
 */
fun Path.contain(x: Float, y: Float): Boolean {//(x, y)点是否在Path附近
    val rectF = RectF()
    this.computeBounds(rectF, true)
    val region = Region()
    region.setPath(this, Region(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()))
    val iterator = RegionIterator(region)
    val rect = Rect()
    while (iterator.next(rect)) {
        if (rect.left <= x && rect.right >= x)
            if (abs(rect.centerY() - y) <= 50)
                return true
    }
    return false
}
