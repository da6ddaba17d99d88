/*
 * Declares what an editor layer exposes: its geometry (a location rectangle with rotation, a
 * separate movable shape rectangle with its own rotation, and a perspective quadrilateral), the
 * paints used for masking, toning, outlining and blending, and its gesture and hit-test callbacks.
 * Gesture methods take the start and end points of a drag. The detectIn* methods take a single
 * touch point and report whether it lands on a handle or button. A caller can therefore hit-test
 * first and then route the drag to the matching operation, with the shape methods mirroring the
 * layer ones for the shape rectangle.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.sysalor.editor.view.editor.params.AdjustParams

interface ILayer {
    /**
     * Canvas the layer edits in place (Layer's reverseMask, maskToShape and shapeToMask draw
     * through it), separate from the target canvas passed to draw.
     */
    var canvas: Canvas

    var locationRect: RectF
    var rotateAngle: Float
    var lastAngle: Float       //上次触点角度
    var shapeRect: RectF
    var shapeRotateAngle: Float

    var maskPaint: Paint
    var tonePaint: Paint
    var locationPaint: Paint
    var shapePaint: Paint

    /**
     * Integer blend code; Layer starts it at -1, outside the 0..17 range of its Mode_* codes.
     */
    var blendMode: Int
    var blendPaint: Paint
    var layerPaint: Paint

    /**
     * Corners that locationRect's four corners are mapped onto to build the perspective transform
     * in Layer.updateMatrix and Layer.shapeToMask.
     */
    var quadrilateral: Quadrilateral
    var adjustParams: AdjustParams

    var isShowLocation: Boolean
    var isShowQuadrilateral: Boolean

    /**
     * Paints the layer onto the given target canvas; the base Layer draws nothing.
     */
    fun draw(canvas: Canvas)

    fun stretch(start: PointF, end: PointF)

    fun rotate(start: PointF, end: PointF)

    fun rotateAndScale(start: PointF, end: PointF)
    fun rotateAndScale(start: PointF, end: PointF, scale: Float)
    fun translate(start: PointF, end: PointF)
    fun scale(start: PointF, end: PointF)

    // 是否在缩放手柄内
    fun detectInScaleHandle(x: Float, y: Float): Boolean

    //是否在水平缩放手柄内
    fun detectInScaleXHandle(x: Float, y: Float): Boolean

    //是否在纵向缩放手柄内
    fun detectInScaleYHandle(x: Float, y: Float): Boolean

    //是否在复制按钮内
    fun detectInCopyRect(x: Float, y: Float): Boolean

    //是否在旋转框内
    fun detectInRotateRect(x: Float, y: Float): Boolean

    //是否在缩放框内
    fun detectInZoomRect(x: Float, y: Float): Boolean

    //是否在删除框内
    fun detectInDeleteRect(x: Float, y: Float): Boolean

    //是否在删除水印框内
    fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean

    //是否在编辑框内
    fun detectInEditRect(x: Float, y: Float): Boolean

    //是否在镜像按钮内
    fun detectInFlipRect(x: Float, y: Float): Boolean

    //是否在斜角缩放手柄内
    fun detectInStretchHandle(x: Float, y: Float): Boolean

    //是否在工具框内
    fun detectInToolBoxCopy(x: Float, y: Float): Boolean

    //是否在工具框内
    fun detectInToolBoxFlip(x: Float, y: Float): Boolean

    //选中
    fun select()

    //编辑
    fun edit()

    //刪除
    fun delete()

    //镜像
    fun flip()

    //自动识别前景
    fun auto(@Suppress("UNUSED_PARAMETER") bitmap: Bitmap)

    /**
     * Same argument order as View.onSizeChanged: new width and height first, then the old ones.
     */
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)

    /**
     * 是否在定位框内
     */
    fun detectInLocationRect(x: Float, y: Float): Boolean

    //是否在形状框内
    fun detectInShapeRect(x: Float, y: Float): Boolean
    //检测所在的控制点
    fun detectInControlPoint(x: Float, y: Float): Int
    //是否在四边形内
    fun detectInQuadrilateral(x: Float, y: Float): Boolean
    fun changePerspective(start: PointF, end: PointF, )

    //形状旋转缩放
    fun rotateAndScaleShape(start: PointF, end: PointF)

    fun translateShape(start: PointF, end: PointF)

    fun scaleShape(start: PointF, end: PointF)
    /**
     * Second scale overload with a centerPoint flag; Layer leaves both overloads empty.
     */
    fun scale(start: PointF, end: PointF, centerPoint: Boolean)

    fun detectInShapeDeleteRect(x: Float, y: Float): Boolean

    fun detectInShapeRotateRect(x: Float, y: Float): Boolean

    fun detectInShapeZoomRect(x: Float, y: Float): Boolean

    //删除Shape
    fun deleteShape()

}
