package com.brarazo.gles.view.curve.util

import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Builds a region from the path's 1 px wide outline, clipped to its bounds, and scans its
 * rectangles. The outline gives a straight line an area too. Returns true when x lies within a
 * rectangle's horizontal span and that rectangle's vertical centre is within 50 px of y. An empty
 * path yields no rectangles and returns false.
 */
fun Path.contain(x: Float, y: Float): Boolean {//(x, y)点是否在Path附近
    val outline = Path()
    Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1f }.getFillPath(this, outline)
    val rectF = RectF()
    outline.computeBounds(rectF, true)
    val region = Region()
    region.setPath(outline, Region(floor(rectF.left).toInt(), floor(rectF.top).toInt(), ceil(rectF.right).toInt(), ceil(rectF.bottom).toInt()))
    val iterator = RegionIterator(region)
    val rect = Rect()
    while (iterator.next(rect)) {
        if (rect.left <= x && rect.right >= x)
            if (abs(rect.centerY() - y) <= 50)
                return true
    }
    return false
}
