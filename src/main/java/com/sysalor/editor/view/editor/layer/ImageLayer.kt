/*
 * Draws one picture as an editor layer and turns touch gestures into moves, turns, zooms, flips
 * and perspective drags of it. Placement is held in linked state: matrix maps bitmap pixels into
 * canvas units, imageRect is the picture's unrotated box and locationRect is that box plus padding
 * or margin, while rotateAngle turns everything about locationRect's centre at draw time. Each hit
 * test rotates the touch back by -rotateAngle so it can compare it against the unrotated
 * quadrilateral and handle rects. draw rebuilds the quadrilateral from locationRect and lays out
 * the handle rects that the rotate and zoom tests read. currFun decides whether the location box
 * or the perspective quadrilateral is shown.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.ImageLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sqrt

class ImageLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    /**
     * Switching to IMAGE_PERSPECTIVE shows the quadrilateral and hides the location box; any other
     * value does the reverse. The setters of isShowQuadrilateral and isShowLocation read currFun,
     * so field must be assigned before they are set.
     */
    var currFun = Fun.DEFAULT
        set(value) {
            field = value

            if (field == Fun.IMAGE_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }

    /**
     * Pre-increments editorView.layerIndex, so each new layer takes the next number from a counter
     * shared by all layers; the init block then registers this name in editorView.layerNames.
     */
    override var layerName: String = "ImageLayer-${++editorView.layerIndex}"

    override var layerType: Int = TYPE_IMAGE
        set(value) {
            field = value
        }

    var materialId = ""
    var isVipMaterial = false

    /**
     * -1 is the starting value; each assignment maps the int to an xfermode on blendPaint through
     * BlendUtil and redraws.
     */
    override var blendMode = -1
        set(value) {
            field = value
            blendPaint.xfermode = BlendUtil.intToXfermode(field)
            editorView.refresh()
        }

    /**
     * Boxes of the four handle icons, laid out by each draw around the quadrilateral corners; the
     * rotate and zoom hit tests read the centres of the right-hand two, so those tests use the
     * last drawn position.
     */
    private val leftBottomRect = Rect()
    private val leftTopRect = Rect()
    private val rightTopRect = Rect()
    private val rightBottomRect = Rect()

    /**
     * Handle icons, decoded once from resources in the init block.
     */
    private var closeBitmap: Bitmap
    private var flipBitmap: Bitmap
    private var rotateBitmap: Bitmap
    private var zoomBitmap: Bitmap

    private val bgPaint = Paint()

    private val xferPaint = Paint()

    private val defaultPaint = Paint()

    val imageRect = RectF()

    var bgColor = Color.WHITE
        set(value) {
            field = value
            bgPaint.color = field
        }

    var bgBitmap: Bitmap? = null

    var cornerRadius = 0f

    /**
     * Margin is a fraction of imageRect's longer side, added on every side of locationRect.
     * Worked: imageRect 300 by 200 with margin 0.03 gives size 300 and offsets 9, so the targets
     * are 318 by 218 and the ratios passed to scaleRect are 318 and 218 over locationRect's
     * current width and height. Assigning the same value again still recomputes locationRect.
     */
    var margin: Float = 0.03f
        set(value) {
            field = value
            val size = max(imageRect.height(), imageRect.width())
            val offsetX: Float = size * field
            val offsetY: Float = size * field
            val scaleX: Float = (imageRect.width() + offsetX + offsetX) / locationRect.width()
            val scaleY: Float = (imageRect.height() + offsetY + offsetY) / locationRect.height()
            EditorUtil.scaleRect(locationRect, scaleX, scaleY)
        }

    /**
     * Scratch point reused by the hit tests so touch handling allocates nothing per event.
     */
    private val tempPoint = PointF()

    /** The picture as added; the mask (same size, opaque = hidden) is edited in mask mode. */
    override var sourceBitmap: Bitmap = bitmap
    /**
     * A new ARGB_8888 bitmap starts fully transparent, so nothing is hidden until the mask is
     * painted; its size is taken from bitmap at construction.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

    /**
     * Property initialisers above run first, so layerName is already numbered when it is added
     * here. The canvas from Layer is pointed at maskBitmap, so every later draw on it, as in auto,
     * edits the mask.
     */
    init {
        editorView.layerNames.add(layerName)
        canvas.setBitmap(maskBitmap)

        defaultPaint.color = Color.WHITE
        defaultPaint.isAntiAlias = true
        defaultPaint.style = Paint.Style.FILL

        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true
        bgPaint.color = bgColor

        xferPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        flipBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_flip)
        closeBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
        rotateBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        zoomBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    }

    // Function forms of the four collage properties, as the clipboard screen calls them.
    @JvmName("applyBgColor")
    fun setBgColor(color: Int) {
        bgColor = color
    }

    @JvmName("applyBgBitmap")
    fun setBgBitmap(bitmap: Bitmap?) {
        bgBitmap = bitmap
    }

    @JvmName("applyCornerRadius")
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    @JvmName("applyMargin")
    fun setMargin(margin: Float) {
        this.margin = margin
    }

    fun setMaterialData(id: String, isVipMaterial: Boolean) {
        this.materialId = id
        this.isVipMaterial = isVipMaterial
    }

    /**
     * Any canvas size change re-runs the centred layout of init(), resetting matrix and both
     * rects; rotateAngle and flipScale keep their values.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * Raises the layer to the top of the editor's stack and asks for the box; in perspective mode
     * the isShowLocation setter stores false instead.
     */
    override fun select() {
        this.editorView.moveLayerToTop(this)
        this.isShowLocation = true
    }

    /**
     * Centred default: width is a 3.5th of the canvas width and height follows the bitmap's aspect
     * ratio. Worked: a 1050 by 1400 canvas and a 400 by 300 bitmap give w 300, h 225, x 375, y
     * 587.5. Translating and then scaling about (x, y) keeps the bitmap origin at (x, y) while
     * stretching it to w by h, so matrix and imageRect describe the same box.
     */
    override fun init(): ImageLayer {
        matrix.reset()

        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()

        var w = canvasWidth / 3.5f
        var h = w / bitmap.width * bitmap.height * 1.0f


        val x = (canvasWidth - w) / 2.0f
        var y = (canvasHeight - h) / 2.0f

        matrix.postTranslate(x, y)
        matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

        // Converts toolBoxPadding from dp to pixels and divides by allScale, the same conversion
        // used for every handle and outline size in this class.
        val boxSize = DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        locationRect.set(x - boxSize, y - boxSize, x + w + boxSize, y + h + boxSize)
        imageRect.set(x, y, x + w, y + h)

        // perspectiveFlag is consumed here and reset to -1, so it affects only the next
        // quadrilateral.set call.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        return this
    }

    /**
     * Picks one of five preset layouts by index % 5, so indexes 0, 5 and 10 share the centred one.
     * Each preset shrinks the base size and places the image at the centre or a corner with a
     * fixed tilt. For a negative index no branch matches: x and y stay 0, the matrix stays
     * identity and rotateAngle keeps its value.
     */
    fun init(index: Int): ImageLayer {
        matrix.reset()

        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()

        var w = canvasWidth / 3.5f
        var h = w / bitmap.width * bitmap.height * 1.0f
        var x = 0.0f
        var y = 0.0f

        when (index % 5) {
            0 -> {
                x = (canvasWidth - w) / 2.0f
                y = (canvasHeight - h) / 2.0f
                matrix.postTranslate(x, y)
                matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

                rotateAngle = 0f
            }
            1 -> {
                // Top-left preset: y copies x, so both gaps use the width. Example: base w 300
                // becomes 150, giving x = y = 75.
                w *= 0.5f
                h *= 0.5f
                x = w * 0.5f
                y = x
                matrix.postTranslate(x, y)
                matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

                rotateAngle = -10f
            }
            2 -> {
                w *= 0.7f
                h *= 0.7f
                // Right-hand presets leave half their width free at the right edge, since x =
                // canvasWidth - 1.5 w.
                x = canvasWidth - w * 1.5f
                y = w * 0.5f
                matrix.postTranslate(x, y)
                matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

                rotateAngle = 5f
            }
            3 -> {
                w *= 0.6f
                h *= 0.6f
                x = w * 0.5f
                // Bottom presets likewise leave half their height free at the bottom edge.
                y = canvasHeight - h * 1.5f
                matrix.postTranslate(x, y)
                matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

                rotateAngle = 15f
            }
            4 -> {
                w *= 0.5f
                h *= 0.5f
                x = canvasWidth - w * 1.5f
                y = canvasHeight - h * 1.5f
                matrix.postTranslate(x, y)
                matrix.postScale(w / bitmap.width, h / bitmap.height, x, y)

                rotateAngle = -6f
            }
        }

        val boxSize = DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        locationRect.set(x - boxSize, y - boxSize, x + w + boxSize, y + h + boxSize)
        imageRect.set(x, y, x + w, y + h)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        return this
    }

    /**
     * Rebuilds placement after the view's size or scale changes, so locationRect and imageRect
     * must still hold the old coordinates when it runs. The old centre is taken as a fraction of
     * the old view size and mapped onto the canvas, and the width is multiplied by viewScale then
     * divided by allScale. Example: centre (540, 960) in a 1080 by 1920 view gives fractions 0.5
     * and 0.5, so on a 1000 by 2000 canvas the image is centred on (500, 1000). rotateAngle is
     * kept.
     */
    override fun updateCoordinateSystem(viewWidth: Float, viewHeight: Float, viewScale: Float) {
        val centerX = locationRect.centerX() / viewWidth
        val centerY = locationRect.centerY() / viewHeight
        val scaledWidth = imageRect.width() * viewScale

        matrix.reset()
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()

        val w = scaledWidth / editorView.allScale
        val h = bitmap.height * w / bitmap.width
        // Scaling about the origin before translating gives the same mapping as init's
        // translate-then-scale about (x, y).
        matrix.postScale(w / bitmap.width, h / bitmap.height, 0f, 0f)

        val x = canvasWidth * centerX - w / 2
        val y = canvasHeight * centerY - h / 2
        matrix.postTranslate(x, y)

        val boxSize = DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        locationRect.set(x - boxSize, y - boxSize, w + x + boxSize, boxSize + (h + y))

        // matrix.reset dropped the flip, so the stored flipScale is replayed about the new centre.
        matrix.postScale(flipScale[0], flipScale[1], locationRect.centerX(), locationRect.centerY())

        imageRect.set(x, y, w + x, h + y)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        // Self-assignment runs the margin setter, which resizes locationRect around the new
        // imageRect.
        margin = margin
    }

    /**
     * Both points are turned back by -rotateAngle about the box centre, so the drag delta is
     * measured in the unrotated frame the quadrilateral's points live in; the selected control
     * point moves by that delta.
     */
    override fun changePerspective(start: PointF, end: PointF) {
        val x = locationRect.centerX()
        val y = locationRect.centerY()
        EditorUtil.rotatePoint(start, x, y, -rotateAngle)
        EditorUtil.rotatePoint(end, x, y, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(tempPoint.x, tempPoint.y)
    }

    /**
     * Like detectInQuadrilateral, tests the quadrilateral, which draw rebuilds from locationRect
     * on every frame.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(tempPoint.x, tempPoint.y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // The returned value is always passed to selectControlPoint, hit or not.
        val point = quadrilateral.inControlPoint(tempPoint.x, tempPoint.y, editorView.allScale)
        quadrilateral.selectControlPoint(point)
        return point
    }

    /**
     * Hit area is a circle of radius 40 / allScale around the left-bottom corner, where draw puts
     * the flip icon; false whenever the box is hidden.
     */
    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val distancePointToPoint = EditorUtil.pointToPoint(tempPoint.x, tempPoint.y, quadrilateral.leftBottomPoint.x, quadrilateral.leftBottomPoint.y)
        return distancePointToPoint <= 40 / editorView.allScale
    }

    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val distancePointToPoint = EditorUtil.pointToPoint(tempPoint.x, tempPoint.y, quadrilateral.leftTopPoint.x, quadrilateral.leftTopPoint.y)
        return distancePointToPoint <= 40 / editorView.allScale
    }

    /**
     * Measures against the centre of rightTopRect, an integer rect set by the last draw; before
     * the first draw it is the empty rect at the origin.
     */
    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val distancePointToPoint = EditorUtil.pointToPoint(tempPoint.x, tempPoint.y, rightTopRect.centerX().toFloat(), rightTopRect.centerY().toFloat())
        return distancePointToPoint <= 40 / editorView.allScale
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) return false
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val distancePointToPoint = EditorUtil.pointToPoint(tempPoint.x, tempPoint.y, rightBottomRect.centerX().toFloat(), rightBottomRect.centerY().toFloat())
        return distancePointToPoint <= 40 / editorView.allScale
    }

    /**
     * Matrix and both rects move by the same delta, keeping them aligned; rotation needs no change
     * because it pivots on locationRect's centre, which moves with them.
     */
    override fun translate(start: PointF, end: PointF) {
        val x = end.x - start.x
        val y = end.y - start.y
        matrix.postTranslate(x, y)
        locationRect.offset(x, y)
        imageRect.offset(x, y)
    }

    /**
     * Turns the layer by the angle the finger sweeps around the box centre. The law of cosines
     * gives cos = (a² + b² - c²) / (2ab), with a and b the centre-to-point distances and c the
     * start-to-end distance. Worked: start 100 right of centre, end 100 below: a² = b² = 10000, c²
     * = 20000, cos 0, angle 90; the cross product is 100 * 100 = 10000 > 0, so the step is +90.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX: Float = locationRect.centerX()
        val centerY: Float = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val startX: Float = start.x
        val startY: Float = start.y
        val endX: Float = end.x
        val endY: Float = end.y
        val newX: Float = (startX - centerX)
        val newY: Float = (startY - centerY)
        val newEndX: Float = (endX - centerX)
        val newEndY: Float = (endY - centerY)
        val oppositeSide: Float = (endY - startY) * (endY - startY) + (endX - startX) * (endX - startX) //对边
        val bottomSquare: Float = newX * newX + newY * newY // 底 1边的平方
        val bottomSquare2: Float = newEndX * newEndX + newEndY * newEndY //底 2边的平方
        val rotationSign = if ((endY - centerY) * (startX - centerX) - (endX - centerX) * (startY - centerY) > 0) 1 else 0
        //顺逆时针符号 顺正逆负
        val cosSign = (bottomSquare + bottomSquare2 - oppositeSide).toDouble() /
                (2 * sqrt(bottomSquare.toDouble()) * sqrt(bottomSquare2.toDouble()))

        // Float rounding can push the ratio slightly past ±1, where acos would return NaN.
        val cos: Double = when {
            cosSign > 1 -> 1.0
            cosSign < -1 -> -1.0
            else -> cosSign
        }

        val rotateAngleInt = if (rotationSign != 0) Math.toDegrees(acos(cos)) else -Math.toDegrees(acos(cos))
        val localAng = rotateAngleInt.toFloat()
        // One +360 lifts angles in -360..0 into 0..360 before the snap tests.
        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        when {
            // A layer already within 2.5 degrees of a right angle takes the raw step, so it can
            // turn away from a snap.
            EditorUtil.nearRightAngle(rotateAngle) -> rotateAngle += localAng
            // Snaps to within 2.5 degrees of a right angle. For example, 87 + 1 = 88 is 2 away
            // from 90, so the angle becomes exactly 90 and the 1 degree step is dropped.
            abs((rotateAngle + localAng) % 360) <= 2.5f -> rotateAngle = 0f
            abs((rotateAngle + localAng) % 360 - 90) <= 2.5f -> rotateAngle = 90f
            abs((rotateAngle + localAng) % 360 - 180) <= 2.5f -> rotateAngle = 180f
            abs((rotateAngle + localAng) % 360 - 270) <= 2.5f -> rotateAngle = 270f
            else -> rotateAngle += localAng
        }
    }

    /**
     * Two-finger form. scale is applied about the box centre unless it is NaN or would make either
     * side of locationRect 80 / allScale or less. The angle is the slope of the line between the
     * two points, truncated to whole degrees in -90..90.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val p = 80 / editorView.allScale
        if (!java.lang.Float.isNaN(scale) && locationRect.width() * scale > p && locationRect.height() * scale > p) {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
            EditorUtil.scaleRect(imageRect, scale)
        } else {
            // A rejected scale leaves the matrix and both rects as they were.
            matrix.postScale(1.0f, 1.0f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1.00f)
        }

        val newX = start.x - end.x
        val newY = start.y - end.y
        var rotateAngle = (atan(newY.toDouble() / newX) * 180 / Math.PI).toInt().toFloat()
        // atan wraps from about +90 to -90 when the line passes vertical, so a jump over 45
        // degrees is read as that wrap and replaced by a fixed 5 degree step in the direction of
        // travel. Example: lastAngle 88 and a new angle of -89 differ by -177, so delta is +5.
        val delta = if (rotateAngle - lastAngle > 45) {
            -5f
        } else if (rotateAngle - lastAngle < -45) {
            5f
        } else {
            rotateAngle - lastAngle
        }

        // lastAngle carries the previous gesture angle between calls and is saved by transform.
        lastAngle = rotateAngle

        // Same normalising and right-angle snapping as the one-finger rotateAndScale, applied to
        // delta.
        if (this.rotateAngle < 0) {
            this.rotateAngle += 360f
        }
        when {
            EditorUtil.nearRightAngle(this.rotateAngle) -> {
                this.rotateAngle += delta
            }
            abs((this.rotateAngle + delta) % 360) <= 2.5f -> {
                this.rotateAngle = 0f
            }
            abs((this.rotateAngle + delta) % 360 - 90) <= 2.5f -> {
                this.rotateAngle = 90f
            }
            abs((this.rotateAngle + delta) % 360 - 180) <= 2.5f -> {
                this.rotateAngle = 180f
            }
            abs((this.rotateAngle + delta) % 360 - 270) <= 2.5f -> {
                this.rotateAngle = 270f
            }
            else -> {
                this.rotateAngle += delta
            }
        }
    }

    /**
     * Zoom-handle drag. With t = (height / 2) / d1, cos(acos(t)) equals t, so scale reduces to d2
     * / d1, the ratio of the end and start distances from the centre. Worked: height 300, d1 200,
     * d2 220 give t 0.75 and scale 0.75 * 220 * 2 / 300 = 1.1. When the start lies nearer the
     * centre than half the height, t exceeds 1, acos gives NaN and the guard below falls back to
     * 1.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX: Float = locationRect.centerX()
        val centerY: Float = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val px: Float = start.x
        val py: Float = start.y
        val distancePointToPoint: Float = EditorUtil.pointToPoint(px, py, centerX, centerY)
        val endX: Float = end.x
        val endY: Float = end.y
        val endPointDistance: Float = EditorUtil.pointToPoint(endX, endY, centerX, centerY)
        val topDistance: Float = locationRect.height() / 2.0f / distancePointToPoint
        val angle: Float = acos(topDistance.toDouble()).toFloat()
        val c: Float = cos(angle.toDouble()).toFloat()
        var scale: Float = c * endPointDistance * 2 / locationRect.height()
        val p = 80 / editorView.allScale
        if (java.lang.Float.isNaN(scale) || locationRect.width() * scale <= p || locationRect.height() * scale <= p) {
            scale = 1f
        }
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
        EditorUtil.scaleRect(imageRect, scale)
    }

    /**
     * Adds to rotateAngle directly, with no normalising or snapping.
     */
    fun rotate(angle: Float) {
        rotateAngle += angle
        editorView.refresh()
    }

    /**
     * flipScale records the horizontal mirror so updateCoordinateSystem and transform carry it;
     * calling this twice returns to the original.
     */
    override fun flip() {
        flipScale[0] = -1.0f * flipScale[0]
        matrix.postScale(-1.0f, 1.0f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Mirrors by the given factors about the centre; flipScale is not updated, so
     * updateCoordinateSystem does not replay it.
     */
    fun flip(x: Float, y: Float) {
        matrix.postScale(x, y, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Picture and mask are drawn inside their own saveLayer, so maskPaint composites the mask onto
     * this layer's pixels only before the layer merges into canvas. If the box is shown, its
     * outline and four handle icons follow, all turned by rotateAngle about the box centre.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) return

        // Rebuilt each frame so the hit tests see the quadrilateral of the current locationRect.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        var saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.drawBitmap(maskBitmap, matrix, maskPaint)

        canvas.restoreToCount(saveCount)

        if (isShowLocation) {
            saveCount = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // Outline width is 1 dp and the corner radius cornerRadius dp, both divided by
            // allScale like the padding.
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            val realCornerRadius = DimenUtil.dp2px(editorView.context, cornerRadius) / editorView.allScale
            canvas.drawRoundRect(locationRect, realCornerRadius, realCornerRadius, locationPaint)

            canvas.restoreToCount(saveCount)
            saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

            // Each handle is a 20 dp square centred on a quadrilateral corner: close at left top,
            // flip at left bottom, rotate at right top, zoom at right bottom, matching the hit
            // tests. Converting to Int truncates positions by up to one unit.
            val realRectSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            leftTopRect.set(0, 0, realRectSize, realRectSize)
            val sizeHalf = (realRectSize / 2).toFloat()
            leftTopRect.offsetTo((quadrilateral.leftTopPoint.x - sizeHalf).toInt(), (quadrilateral.leftTopPoint.y - sizeHalf).toInt())
            leftBottomRect.set(0, 0, realRectSize, realRectSize)
            leftBottomRect.offsetTo((quadrilateral.leftBottomPoint.x - sizeHalf).toInt(), (quadrilateral.leftBottomPoint.y - sizeHalf).toInt())
            rightBottomRect.set(0, 0, realRectSize, realRectSize)
            rightBottomRect.offsetTo((quadrilateral.rightBottomPoint.x - sizeHalf).toInt(), (quadrilateral.rightBottomPoint.y - sizeHalf).toInt())
            rightTopRect.set(0, 0, realRectSize, realRectSize)
            rightTopRect.offsetTo((quadrilateral.rightTopPoint.x - sizeHalf).toInt(), (quadrilateral.rightTopPoint.y - sizeHalf).toInt())

            canvas.drawBitmap(closeBitmap, null, leftTopRect, null)
            canvas.drawBitmap(flipBitmap, null, leftBottomRect, null)
            canvas.drawBitmap(rotateBitmap, null, rightTopRect, null)
            canvas.drawBitmap(zoomBitmap, null, rightBottomRect, null)

            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Copies placement and settings into a new ImageLayerData; flipScale goes into a fresh array
     * so a later flip does not change the snapshot. Bitmaps, mask, cornerRadius and the material
     * fields are not part of it.
     */
    override fun transform(): LayerData {
        val imageLayerData = ImageLayerData()
        imageLayerData.layerName = layerName
        imageLayerData.layerType = layerType
        imageLayerData.pickedColor = pickedColor
        imageLayerData.margin = margin
        imageLayerData.blendMode = blendMode
        imageLayerData.rotateAngle = rotateAngle
        imageLayerData.lastAngle = lastAngle
        imageLayerData.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        imageLayerData.matrix = MatrixUtil.matrixToArray(matrix)
        imageLayerData.locationRect.set(locationRect)
        imageLayerData.imageRect.set(imageRect)
        imageLayerData.perspectiveFlag = perspectiveFlag
        imageLayerData.quadrilateral.set(quadrilateral)
        imageLayerData.enableSort = enableSort
        imageLayerData.bgColor = bgColor
        return imageLayerData
    }

    /** Keeps only the cut-out subject [bitmap] visible. */
    override fun auto(bitmap: Bitmap) {
        // Filling with SRC makes the whole mask opaque, hiding everything; DST_OUT then erases the
        // mask wherever the given bitmap has alpha. The cut-out is stretched to the mask's full
        // size, so a differently sized one still lines up with the picture.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC)
        val cut = Paint(Paint.FILTER_BITMAP_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
        canvas.drawBitmap(bitmap, null, RectF(0f, 0f, maskBitmap.width.toFloat(), maskBitmap.height.toFloat()), cut)
        editorView.refresh()
    }

    /**
     * Recycles bitmap and bgBitmap through BitmapUtil; drawing a recycled bitmap throws, so draw
     * must not run on this layer afterwards.
     */
    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(bgBitmap)
    }

    override var toolBoxPadding = 0
        set(value) {
            field = value
        }

    /**
     * Outside perspective mode this always stores false; inside it, setting it also hides the
     * location box.
     */
    override var isShowQuadrilateral = false
        set(value) {
            if (currFun == Fun.IMAGE_PERSPECTIVE) {
                isShowLocation = false
                field = value
            } else {
                field = false
            }
        }
    /**
     * Inside perspective mode this always stores false; outside it, setting it also clears
     * isShowQuadrilateral. Neither setter calls back into the one that called it, so the pair
     * cannot recurse.
     */
    override var isShowLocation = false
        set(value) {
            if (currFun == Fun.IMAGE_PERSPECTIVE) {
                field = false
            } else {
                isShowQuadrilateral = false
                field = value
            }
        }

    /**
     * DEFAULT shows the move, rotate and zoom box; IMAGE_PERSPECTIVE shows the draggable
     * quadrilateral instead.
     */
    enum class Fun {
        DEFAULT,
        IMAGE_PERSPECTIVE,
    }
}
