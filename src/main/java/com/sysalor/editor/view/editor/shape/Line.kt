/*
 * Mutable line segment defined by a start point and an end point.
 */
package com.sysalor.editor.view.editor.shape

import android.graphics.PointF

data class Line(
    var startPoint: PointF,
    var endPoint: PointF,
)
