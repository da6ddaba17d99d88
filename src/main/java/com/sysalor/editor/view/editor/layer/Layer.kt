/*
 * Gives a base ILayer in which nearly every gesture, hit test and lifecycle hook is an empty body
 * or returns false or 0, so subclasses override only what they support. Its own logic is the
 * shape-mask workflow. maskToShape copies the mask into shapeBitmap and clears canvas, then
 * selectShapeMask picks a shape mode from a touch point, and shapeToMask draws the shape back
 * through canvas under the inverse of matrix and of the perspective warp before dropping
 * shapeBitmap. updateMatrix applies the locationRect-to-quadrilateral warp to a target canvas and
 * keeps its inverse in perspectiveMatrix.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.view.editor.util.BlendUtil

open class Layer : ILayer {
    /**
     * Type codes are negative apart from canvas 0, image 1 and text 2; MODE_* codes are the values
     * held in mode, and Mode_* blend codes 0..17 form a separate space.
     */
    companion object {
        const val TYPE_CANVAS = 0
        const val TYPE_CROP = -1
        // 背景
        const val TYPE_BACKGROUND = -3
        // 前景
        const val TYPE_FOREGROUND = -13
        const val TYPE_ADD = -4
        const val TYPE_CLIPBOARD = -5
        const val TYPE_SHAPE = -6
        const val TYPE_ATMOSPHERE = -7
        const val TYPE_FRAME = -8
        const val TYPE_PUZZLE = -9
        const val TYPE_WATERMARK = -10
        const val TYPE_NINEPATCH = -11
        const val TYPE_GRAFFITI = -12
        // 贴纸
        const val TYPE_STICKER = -2
        // 图片
        const val TYPE_IMAGE = 1
        // 文字
        const val TYPE_TEXT = 2

        const val MODE_MASK_ERASER = 3
        const val MODE_MASK_RESTORE = 4
        /**
         * Shape modes are set by selectShapeMask; MODE_SHAPE_DELETE is held only while deleteShape
         * runs.
         */
        const val MODE_SHAPE_MOVE = 5
        const val MODE_SHAPE_ZOOM = 6
        const val MODE_SHAPE_ROTATE = 7
        const val MODE_SHAPE_DELETE = 8

        // 笔刷模式
        const val MODE_GRAFFITI_BRUSH_ERASER = 13
        /**
         * Brush codes take 9..16 but are not listed in numeric order.
         */
        const val MODE_GRAFFITI_BRUSH_LINE = 9
        const val MODE_GRAFFITI_BRUSH_PATTERN = 11
        const val MODE_GRAFFITI_BRUSH_DOTS = 10
        const val MODE_GRAFFITI_BRUSH_MOSAIC_0 = 15
        const val MODE_GRAFFITI_BRUSH_MOSAIC_1 = 16
        const val MODE_GRAFFITI_BRUSH_TEXT = 14
        const val MODE_GRAFFITI_BRUSH_LIGHT = 12

        // 默认模式
        const val MODE_DEFAULT = -1

        // 透明
        const val Mode_CLEAR = 0
        // 显示上层 同SRC
        const val Mode_SRC = 1
        // 显示下层 同DST
        const val Mode_DST = 2
        // 正常 SRC_OVER
        const val Mode_SRC_OVER  = 3

        const val Mode_DST_OVER = 4

        const val Mode_SRC_IN = 5
        const val Mode_DST_IN = 6
        const val Mode_SRC_OUT = 7
        const val Mode_DST_OUT = 8
        const val Mode_SRC_ATOP = 9
        const val Mode_DST_ATOP = 10
        // 排除
        const val Mode_XOR = 11
        // 相加
        const val Mode_ADD = 12
        // 倍增
        const val Mode_MULTIPLY = 13
        // 滤色
        const val Mode_SCREEN = 14
        // 叠加
        const val Mode_OVERLAY = 15
        // 加深
        const val Mode_DARKEN = 16
        // 减淡、增亮
        const val Mode_LIGHTEN = 17

    }

    /**
     * Degrees; shapeToMask undoes it by rotating 360 - rotateAngle about locationRect's centre, so
     * 30 becomes a 330-degree turn, the same as -30.
     */
    override var rotateAngle = 0F
    override var shapeRotateAngle = 0F
    override var lastAngle = 0F       //上次触点角度

    open lateinit var bitmap: Bitmap
    open var layerType = 0
    open var isSelect = false
    open var isHide = false

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException, which
     * maskToShape catches.
     */
    open lateinit var maskBitmap: Bitmap
    open var onModeChangedListener: ((Int) -> Unit)? = null

    open var isReverse = false

    /**
     * Set by maskToShape and set back to null by shapeToMask; while isUseful() is false for it,
     * shapeToMask does nothing.
     */
    open var shapeBitmap: Bitmap? = null

    open var pickedColor = 0

    open var toneColor = 0
    open lateinit var sourceBitmap:Bitmap
    open var toneValue = 0F
    override var isShowLocation = false
    override var isShowQuadrilateral = false
    open var minScale = 0.8F
    open var toolBoxPadding = 2
    open var layerName: String = ""
    open var folderPath: String = ""
    /**
     * Layer transform; maskToShape copies it into shapeMatrix and shapeToMask draws through its
     * inverse.
     */
    open var matrix: Matrix = Matrix()
    open var shapeMatrix: Matrix = Matrix()
    open var isShowDelete = true
    open var isShowCopy = true
    open var flipScale = floatArrayOf(1F, 1F)
    /**
     * Current interaction code from MODE_*; the assignments in this class do not call
     * onModeChangedListener.
     */
    open var mode = MODE_MASK_ERASER
    open var perspectiveFlag = -1
    open var enableSort = true

    /**
     * Ignores its argument and returns a new default Layer.
     */
    open fun copy(layer: Layer): Layer = Layer()

    override var locationRect = RectF()
    override var shapeRect = RectF()
    override var quadrilateral = Quadrilateral()
    override var adjustParams = AdjustParams()
    override var blendPaint = Paint()
    override var layerPaint = Paint()
    override var blendMode: Int = -1

    /**
     * A Canvas built with no arguments has no backing bitmap until one is set.
     */
    final override var canvas: Canvas = Canvas()

    final override var maskPaint = Paint().apply {
        xfermode = BlendUtil.intToXfermode(Mode_DST_OUT)
    }

    final override var tonePaint = Paint().apply {
        alpha = 0
    }

    final override var locationPaint = Paint().apply {
        color = Color.parseColor("#0095D2")
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    final override var shapePaint = Paint().apply {
        xfermode = BlendUtil.intToXfermode(Mode_DST_OUT)
    }

    var perspectiveMatrix = Matrix()

    // region Operation
    override fun translateShape(start: PointF, end: PointF) {

    }

    override fun rotateAndScaleShape(start: PointF, end: PointF) {}

    override fun scaleShape(start: PointF, end: PointF) {}

    override fun translate(start: PointF, end: PointF) {}

    override fun draw(canvas: Canvas) {}

    /**
     * Returns this so construction and init can be chained.
     */
    open fun init(): Layer{
        return this
    }

    /**
     * XOR with opaque white sets each pixel's alpha to 1 minus its old alpha, so covered mask
     * pixels become clear and clear ones become white. A second call restores the alpha but leaves
     * the colour white, and isReverse tracks the parity.
     */
    open fun reverseMask() {
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.XOR)
        isReverse = !isReverse
    }


    override fun select() {
    }

    override fun edit() {
    }

    override fun delete() {
    }

    override fun flip() {
    }

    open fun release() {
    }

    /**
     * Hit tests run in priority order: delete, rotate, zoom, then body. A delete tap runs
     * deleteShape while mode reads MODE_SHAPE_DELETE and then leaves MODE_SHAPE_MOVE. A touch
     * anywhere else, even outside the shape, also yields move.
     */
    fun selectShapeMask(x: Float, y: Float){
        when{
            detectInShapeDeleteRect(x, y) -> {
                mode = MODE_SHAPE_DELETE
                deleteShape()
                mode = MODE_SHAPE_MOVE
            }
            detectInShapeRotateRect(x, y) -> mode = MODE_SHAPE_ROTATE
            detectInShapeZoomRect(x, y) -> mode = MODE_SHAPE_ZOOM
            detectInShapeRect(x, y) -> mode = MODE_SHAPE_MOVE
            else -> mode = MODE_SHAPE_MOVE
        }
    }


    /**
     * 将蒙版平移到图层上
     */
    fun shapeToMask() {
        if (shapeBitmap.isUseful()) {
            //平移矩阵
            val drawMatrix = Matrix()
            matrix.invert(drawMatrix)
            // Net transform is inverse(matrix) · inverse(warp) · rotate(-rotateAngle) ·
            // rotate(shapeRotateAngle) · shapeMatrix. Right after maskToShape, with the
            // quadrilateral equal to locationRect, every pair cancels and the bitmap lands exactly
            // where the mask was.
            canvas.save()
            canvas.concat(drawMatrix)
            val src = floatArrayOf(
                    locationRect.left, locationRect.top,
                    locationRect.right, locationRect.top,
                    locationRect.right, locationRect.bottom,
                    locationRect.left, locationRect.bottom
            )
            val dst = floatArrayOf(
                    quadrilateral.leftTopPoint.x, quadrilateral.leftTopPoint.y,
                    quadrilateral.rightTopPoint.x, quadrilateral.rightTopPoint.y,
                    quadrilateral.rightBottomPoint.x, quadrilateral.rightBottomPoint.y,
                    quadrilateral.leftBottomPoint.x, quadrilateral.leftBottomPoint.y
            )
            // 撤销透视变换
            val inverseMatrix = Matrix()
            val polyMatrix = Matrix()
            // With four point pairs this builds a perspective mapping of locationRect's corners
            // onto the quadrilateral's.
            polyMatrix.setPolyToPoly(src, 0, dst, 0, 4)
            // If the warp cannot be inverted, invert leaves inverseMatrix untouched, so it stays
            // the identity it was created as.
            polyMatrix.invert(inverseMatrix)
            canvas.concat(inverseMatrix)
            canvas.rotate(360 - rotateAngle, locationRect.centerX(), locationRect.centerY())
            canvas.rotate(shapeRotateAngle, shapeRect.centerX(), shapeRect.centerY())
            canvas.drawBitmap(shapeBitmap!!, shapeMatrix, null)
            // Pairs with save above so the concatenated transforms do not leak into later drawing
            // on canvas.
            canvas.restore()
            // Ends shape editing; the bitmap is only dereferenced here, not recycled.
            shapeBitmap = null
        }
    }

    /**
     * 将蒙版取出为可移动的形状: the mask becomes shapeBitmap, placed so that shapeToMask puts it
     * back where it was, and the mask itself is emptied.
     */
    open fun maskToShape() {
        // An unset mask means there is nothing to lift, so it returns before any state changes.
        val mask = try {
            maskBitmap
        } catch (e: UninitializedPropertyAccessException) {
            return
        }
        // Bitmap.copy with isMutable false gives a separate immutable bitmap, so clearing the
        // canvas next cannot alter the shape.
        shapeBitmap = mask.copy(Bitmap.Config.ARGB_8888, false)
        shapeMatrix.set(matrix)
        // Snapshotting geometry makes shapeToMask's two rotations and the matrix pair cancel until
        // the shape is moved or turned.
        shapeRect.set(locationRect)
        shapeRotateAngle = rotateAngle
        // CLEAR sets every pixel to transparent, whatever colour is passed.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mode = MODE_SHAPE_MOVE
    }

    /**
     * Property form of setShapeMask / shapeBitmap, as the mask screens assign the picked shape.
     */
    var shapeMask: Bitmap?
        @JvmName("getShapeMaskBitmap") get() = shapeBitmap
        /**
         * JvmName keeps the setter's JVM signature from clashing with setShapeMask(Bitmap?). The
         * getter reads shapeBitmap directly, but assigning goes through setShapeMask, which is
         * empty here, so assigning on a plain Layer changes nothing.
         */
        @JvmName("assignShapeMask") set(value) {
            setShapeMask(value)
        }

    open fun setShapeMask(bitmap: Bitmap?) {

    }

    // 按定位框到四边形的透视变换更新画布，并保存其逆矩阵
    fun updateMatrix(canvas: Canvas) {
        val src = floatArrayOf(
                locationRect.left, locationRect.top,
                locationRect.right, locationRect.top,
                locationRect.right, locationRect.bottom,
                locationRect.left, locationRect.bottom
        )
        val dst = floatArrayOf(
                quadrilateral.leftTopPoint.x, quadrilateral.leftTopPoint.y,
                quadrilateral.rightTopPoint.x, quadrilateral.rightTopPoint.y,
                quadrilateral.rightBottomPoint.x, quadrilateral.rightBottomPoint.y,
                quadrilateral.leftBottomPoint.x, quadrilateral.leftBottomPoint.y
        )
        val polyMatrix = Matrix()
        // Quadrilateral corners equal to locationRect's give the identity, while moving only
        // rightTopPoint warps just that corner.
        polyMatrix.setPolyToPoly(src, 0, dst, 0, 4)
        // Reset first because invert leaves its target unchanged when the warp cannot be inverted,
        // so perspectiveMatrix falls back to identity rather than a stale inverse.
        perspectiveMatrix.reset()
        polyMatrix.invert(perspectiveMatrix)
        // Concatenates onto the canvas's current transform without save or restore, so undoing it
        // is left to the caller.
        canvas.concat(polyMatrix)

    }

    open fun updateCoordinateSystem(translateX: Float, translateY: Float, scale: Float) {

    }

    //数据transform
    open fun transform(): LayerData {
        // Base returns a default LayerData with none of this layer's state.
        return LayerData()
    }

    override fun stretch(start: PointF, end: PointF) {}

    override fun rotate(start: PointF, end: PointF) {}

    override fun rotateAndScale(start: PointF, end: PointF){}
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {}

    override fun scale(start: PointF, end: PointF) {}
    override fun scale(start: PointF, end: PointF, centerPoint: Boolean){}

    override fun auto(@Suppress("UNUSED_PARAMETER") bitmap: Bitmap) {}

    /**
     * Base hit tests from here on report no hit (false, or 0 for the control point), so touches on
     * a plain Layer match no handle.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean = false

    override fun detectInControlPoint(x: Float, y: Float): Int = 0

    override fun changePerspective(start: PointF, end: PointF) {}

    override fun detectInScaleHandle(x: Float, y: Float): Boolean = false

    override fun detectInScaleXHandle(x: Float, y: Float): Boolean = false

    override fun detectInScaleYHandle(x: Float, y: Float): Boolean = false

    override fun detectInCopyRect(x: Float, y: Float): Boolean = false

    override fun detectInRotateRect(x: Float, y: Float): Boolean = false

    override fun detectInZoomRect(x: Float, y: Float): Boolean = false

    override fun detectInDeleteRect(x: Float, y: Float): Boolean = false

    override fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean = false

    override fun detectInEditRect(x: Float, y: Float): Boolean = false

    override fun detectInFlipRect(x: Float, y: Float): Boolean = false

    override fun detectInStretchHandle(x: Float, y: Float): Boolean = false

    override fun detectInToolBoxCopy(x: Float, y: Float): Boolean = false

    override fun detectInToolBoxFlip(x: Float, y: Float): Boolean = false

    // endregion
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {}

    /**
     * With every shape hit test false, selectShapeMask on a plain Layer always ends in
     * MODE_SHAPE_MOVE.
     */
    override fun detectInShapeRect(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInShapeDeleteRect(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInShapeRotateRect(x: Float, y: Float): Boolean {
        return false
    }

    override fun detectInShapeZoomRect(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * Empty here; selectShapeMask calls it between setting MODE_SHAPE_DELETE and MODE_SHAPE_MOVE.
     */
    override fun deleteShape() {

    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        return false
    }

}
