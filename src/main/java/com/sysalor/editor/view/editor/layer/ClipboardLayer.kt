/*
 * Places a bitmap on the editor canvas as a movable layer and draws it with an optional blurred
 * shadow, brightness scaling, a multiply tint and a feathered edge. On top it draws either a box
 * with four corner buttons or, in perspective mode, an editable quadrilateral. Placement is held
 * both in `matrix`, which maps bitmap pixels to the canvas, and in `locationRect`, the mapped
 * bounds plus tool box padding; moves, scales, flips and re-layouts change both together, and
 * `quadrilateral` is rebuilt from `locationRect` at each draw. Rotation stays out of the matrix:
 * `draw` rotates the canvas by `rotateAngle` about the box center, and each hit test turns the
 * touch point back by that angle first. `init()` gives the first placement and `transform()`
 * snapshots the state.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri

import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.ClipboardLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * Construction bumps `editorView.layerIndex` to form the name and adds that name to
 * `editorView.layerNames`, but it does not place the bitmap; placement comes from `init()`,
 * `updateBitmap` or `updateCoordinateSystem`.
 */
class ClipboardLayer(
    var editorView: EditorView,
    override var bitmap: Bitmap,
    val originImageUri: Uri? = null,
    val isOriginal: Boolean = false
) : Layer() {

    enum class Fun {
        DEFAULT,            //默认功能
        CLIPBOARD_PERSPECTIVE    //透视功能
    }

    /**
     * The field is assigned first because both flag setters branch on `currFun`; with the old
     * DEFAULT value still set, entering perspective mode would leave the quadrilateral hidden.
     */
    var currFun: Fun = Fun.DEFAULT
        set(value) {
            field = value
            if (value == Fun.CLIPBOARD_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }

    private var _layerName: String = "ClipboardLayer-${++editorView.layerIndex}"
    override var layerName: String
        get() = _layerName
        set(value) {
            _layerName = value
        }

    private var _layerType: Int = TYPE_CLIPBOARD
    override var layerType: Int
        get() = _layerType
        set(value) {
            _layerType = value
        }

    var isVipMaterial: Boolean = false
    var materialId: String = ""

    fun setMaterialData(id: String, vipMaterial: Boolean) {
        this.materialId = id
        this.isVipMaterial = vipMaterial
    }

    private var _showQuadrilateral = false
    /**
     * Outside perspective mode the passed value is ignored and the quadrilateral stays hidden.
     * Inside it, this setter also hides the box, and that call cannot loop back, because the box
     * setter in this mode only clears its own field.
     */
    override var isShowQuadrilateral: Boolean
        get() = _showQuadrilateral
        set(value) {
            /*
            设置四边形，同时也要自动设置位置矩形的显示还是隐藏
             */
            if (currFun == Fun.CLIPBOARD_PERSPECTIVE) {
                isShowLocation = false
                _showQuadrilateral = value
            } else {
                _showQuadrilateral = false
            }
        }

    private var _showLocation = false
    /**
     * In perspective mode the box stays hidden whatever is passed, so `select()` cannot show it
     * there.
     */
    override var isShowLocation: Boolean
        get() = _showLocation
        set(value) {
            /*
            设置位置矩形，同时也要设置四边形的显示隐藏
             */
            if (currFun == Fun.CLIPBOARD_PERSPECTIVE) {
                _showLocation = false
            } else {
                isShowQuadrilateral = false
                _showLocation = value
            }
        }

    private var _blendMode: Int = -1
    override var blendMode: Int
        get() = _blendMode
        set(value) {
            _blendMode = value
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    private var flipBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_flip)
    private var editBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_edit)
    private var deleteBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
    private var zoomBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)

    private val leftBottomRect = Rect()
    private val rightTopRect = Rect()
    private val leftTopRect = Rect()
    private val rightBottomRect = Rect()

    var openShadow = true
    var shadowTransX = 0f
    private var featherBitmap: Bitmap? = null
    /**
     * The setter converts the value to canvas units by dividing by `allScale`, erodes the bitmap
     * by that many whole pixels, and blurs the eroded alpha inward with a radius five times the
     * size. Example: featherSize 10 at allScale 2 gives size 5, an erosion of 5 and a blur radius
     * of 25, while size 0 drops the mask filter. A failure is printed and the previous mask is
     * kept.
     */
    var featherSize: Float = 0f
        set(value) {
            field = value
            try {
                val size = featherSize / editorView.allScale
                val erodeBitmap = BitmapUtil.erodeBitmap(bitmap, size.toInt())
                featherPaint.maskFilter = if (size == 0f) {
                    null
                } else {
                    BlurMaskFilter(abs(size) * 5f, BlurMaskFilter.Blur.INNER)
                }
                featherBitmap = erodeBitmap.extractAlpha(featherPaint, null)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    /**
     * Scales red, green and blue by the value and leaves alpha at 1, so 1.2 multiplies each
     * channel by 1.2. Only `brightnessPaint` gets the filter, which affects just the first bitmap
     * pass in `draw`.
     */
    var brightness = 1f
        set(value) {
            field = value
            colorMatrix.setScale(value, value, value, 1f)
            brightnessPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        }

    private val colorMatrix = ColorMatrix()
    private val shadowMatrix = Matrix()
    private val shadowPaint = Paint()
    private val featherPaint = Paint()
    private val featherMaskPaint = Paint()
    private val brightnessPaint = Paint()

    init {
        editorView.layerNames.add(layerName)
        // Computed once from the construction-time `allScale`; at allScale 2 the inner blur radius
        // is 40.
        val shadowRadius = 80f / editorView.allScale
        shadowPaint.maskFilter = BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.INNER)
        // DST_IN keeps the pixels already in the layer only where the feather mask has alpha, and
        // scales them by that alpha.
        featherMaskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    private val tempPoint = PointF(0f, 0f)

    /**
     * Swaps in a new bitmap while keeping the box's place and width. The center is stored as a
     * fraction of the canvas size, the padding is taken off the box width, and the new height
     * follows the new aspect ratio. Example: a 520-wide box with 10 units of padding gives width
     * 500, and a 1000×500 bitmap then gets height 250 and scale 0.5 on both axes.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap

        /*
        计算当前的中心点坐标在画布中所占的比例，
        当图片切换时，原先在画布中心的图片，
        在切换图片后，也要在画布中心
         */
        val ratioWidth: Float = locationRect.centerX() / editorView.canvasWidth
        val ratioHeight: Float = locationRect.centerY() / editorView.canvasHeight

        /*
        EditorView.toolBoxPadding
        集合框离图片的距离，实际上框是大于图片一些距离出来的
         */
        val toolBoxPaddingNew =
            DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        val rectWidth = locationRect.width() - toolBoxPaddingNew * 2
        matrix.reset()
        val cw = editorView.canvasWidth.toFloat()
        val ch = editorView.canvasHeight.toFloat()
        val bitmapWidth = rectWidth
        val bitmapHeight = rectWidth * bitmap.height / bitmap.width
        matrix.postScale(rectWidth / bitmap.width, bitmapHeight / bitmap.height, 0f, 0f)
        val dx = cw * ratioWidth - bitmapWidth / 2
        val dy = ch * ratioHeight - bitmapHeight / 2
        matrix.postTranslate(dx, dy)

        locationRect.set(
            dx - toolBoxPaddingNew,
            dy - toolBoxPaddingNew,
            dx + bitmapWidth + toolBoxPaddingNew,
            dy + bitmapHeight + toolBoxPaddingNew
        )

        // `matrix` was reset above, so the mirroring stored in `flipScale` is applied again about
        // the new box center; without this step a flipped layer would come back unflipped.
        matrix.postScale(
            flipScale[0],
            flipScale[1],
            this.locationRect.centerX(),
            this.locationRect.centerY()
        )
        this.quadrilateral.set(this.perspectiveFlag, this.locationRect)
        perspectiveFlag = -1

        // Self-assignment re-runs the setter so the feather mask is rebuilt from the new bitmap.
        featherSize = featherSize

        editorView.refresh()
    }

    /**
     * Both points are rotated in place into the unrotated frame, which changes the caller's PointF
     * objects. The drag delta then moves whichever control point `detectInControlPoint` selected.
     */
    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    /**
     * The copy gets a mutable ARGB_8888 duplicate of the bitmap and a fresh name. `init()` places
     * it first, and copying the matrix and box then overrides that placement. Both are shifted by
     * (20, -20) together, so the duplicate sits up and to the right and its box still frames it.
     */
    override fun copy(layer: Layer): Layer {
        return ClipboardLayer(editorView, bitmap.copy(Bitmap.Config.ARGB_8888, true)).init().apply {
            openShadow = this@ClipboardLayer.openShadow
            shadowTransX = this@ClipboardLayer.shadowTransX
            featherSize = this@ClipboardLayer.featherSize
            brightness = this@ClipboardLayer.brightness

            blendMode = this@ClipboardLayer.blendMode

            rotateAngle = this@ClipboardLayer.rotateAngle
            lastAngle = this@ClipboardLayer.lastAngle

            isShowLocation = true

            toneColor = this@ClipboardLayer.toneColor
            toneValue = this@ClipboardLayer.toneValue
            matrix.set(this@ClipboardLayer.matrix)
            flipScale[0] = this@ClipboardLayer.flipScale[0]
            flipScale[1] = this@ClipboardLayer.flipScale[1]
            matrix.postTranslate(20f, -20f)
            locationRect.set(this@ClipboardLayer.locationRect)
            locationRect.offset(20f, -20f)
        }
    }

    /**
     * Returns the index of the quadrilateral control point under the unrotated touch, using a
     * tolerance based on `allScale`, and marks it selected for later `changePerspective` calls.
     */
    override fun detectInControlPoint(x: Float, y: Float): Int {
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        val pointIndex = quadrilateral.inControlPoint(tempPoint.x, tempPoint.y, editorView.allScale)
        quadrilateral.selectControlPoint(pointIndex)
        return pointIndex
    }

    /**
     * Delete button at the top-left corner. It does not respond while the box is hidden, for the
     * original layer, or when `isShowDelete` is false, which are the same cases in which `draw`
     * leaves out the icon.
     */
    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        if (isOriginal || !isShowDelete) {
            return false
        }
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        // The hit radius is 40 divided by `allScale` in canvas units, so at allScale 2 a touch
        // within 20 units of the corner counts.
        return EditorUtil.pointToPoint(
            tempPoint.x,
            tempPoint.y,
            quadrilateral.leftTopPoint.x,
            quadrilateral.leftTopPoint.y
        ) <= 40 / editorView.allScale
    }

    override fun detectInEditRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        return EditorUtil.pointToPoint(
            tempPoint.x,
            tempPoint.y,
            quadrilateral.rightTopPoint.x,
            quadrilateral.rightTopPoint.y
        ) <= 40 / editorView.allScale
    }

    override fun detectInFlipRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        return EditorUtil.pointToPoint(
            tempPoint.x,
            tempPoint.y,
            quadrilateral.leftBottomPoint.x,
            quadrilateral.leftBottomPoint.y
        ) <= 40 / editorView.allScale
    }

    /**
     * Tests containment in the quadrilateral, not in `locationRect`, after undoing the rotation;
     * `detectInQuadrilateral` runs the same test.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        return quadrilateral.inQuadrilateral(tempPoint.x, tempPoint.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        return quadrilateral.inQuadrilateral(tempPoint.x, tempPoint.y)
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tempPoint.set(x, y)
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(tempPoint, centerX, centerY, -rotateAngle)
        return EditorUtil.pointToPoint(
            tempPoint.x,
            tempPoint.y,
            quadrilateral.rightBottomPoint.x,
            quadrilateral.rightBottomPoint.y
        ) <= 40 / editorView.allScale
    }

    /**
     * Draws in up to four stages, each with its own save and restore so rotation never leaks
     * between them: shadow, image with effects, box with buttons, then quadrilateral. Every stage
     * pivots on the box center, which is also the pivot the hit tests undo.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) return
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        if (openShadow) {
            if (shadowTransX != 0f) {
                canvas.save()
                canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
                canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
                canvas.drawFilter =
                    PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                updateMatrix(canvas)
                shadowMatrix.reset()
                shadowMatrix.postConcat(matrix)
                // The offset is added after `matrix` but inside the rotated canvas, so the shadow
                // moves along the layer's own x axis and turns with it.
                shadowMatrix.postTranslate(shadowTransX, 0f)
                val shadowBitmap = bitmap.extractAlpha(shadowPaint, null)
                canvas.drawBitmap(shadowBitmap, shadowMatrix, null)
                canvas.restore()
            }
        }

        canvas.save()
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        // Offscreen layer, so the DST_IN feather pass below cuts only into this layer's pixels and
        // not into what lies beneath on the canvas.
        val saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        canvas.drawBitmap(bitmap, matrix, brightnessPaint)
        // Maps toneValue to layer alpha: 1 gives 127 and 2 gives 255.
        tonePaint.alpha = (toneValue * 127.5f).toInt()
        val saveCount2 = canvas.saveLayer(
            null,
            tonePaint,
            Canvas.ALL_SAVE_FLAG
        )
        canvas.drawBitmap(bitmap, matrix, null)
        // MULTIPLY gives a result alpha of source alpha times destination alpha, so the tint lands
        // only where the bitmap has pixels. Restoring then blends this tinted copy over the
        // brightness pass at the tone alpha.
        canvas.drawColor(toneColor, PorterDuff.Mode.MULTIPLY)
        canvas.restoreToCount(saveCount2)
        val bitmap = this.featherBitmap
        if (bitmap != null) {
            // Drawn through the same matrix so the mask lines up with the image, and the eroded,
            // blurred edge fades the layer out.
            canvas.drawBitmap(bitmap, matrix, featherMaskPaint)
        }
        canvas.restoreToCount(saveCount)
        canvas.restore()

        if (isShowLocation) {
            val saveLocationRectCount = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            locationPaint.strokeWidth = 1f / editorView.allScale
            canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
            canvas.restoreToCount(saveLocationRectCount)

            val canvasSaveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            val dp20 = DimenUtil.dp2px(editorView.context, 20)
            // Button side is 20dp divided by `allScale`, truncated to whole units. With b = 25 the
            // half is 12, so each icon Rect starts 12 units up and left of its quadrilateral
            // corner, the same point its hit test measures against.
            val b = (dp20 / editorView.allScale).toInt()
            // 按钮尺寸的一半，按整数相除
            val halfB = (b / 2).toFloat()

            leftTopRect.set(0, 0, b, b)
            leftTopRect.offsetTo(
                (quadrilateral.leftTopPoint.x - halfB).toInt(),
                (quadrilateral.leftTopPoint.y - halfB).toInt()
            )
            rightTopRect.set(0, 0, b, b)
            rightTopRect.offsetTo(
                (quadrilateral.rightTopPoint.x - halfB).toInt(),
                (quadrilateral.rightTopPoint.y - halfB).toInt()
            )
            leftBottomRect.set(0, 0, b, b)
            leftBottomRect.offsetTo(
                (quadrilateral.leftBottomPoint.x - halfB).toInt(),
                (quadrilateral.leftBottomPoint.y - halfB).toInt()
            )
            rightBottomRect.set(0, 0, b, b)
            rightBottomRect.offsetTo(
                (quadrilateral.rightBottomPoint.x - halfB).toInt(),
                (quadrilateral.rightBottomPoint.y - halfB).toInt()
            )

            // Delete shows at the top-left unless hidden or original, edit at the top-right only
            // with `isShowCopy`; flip and zoom are always drawn.
            if (isShowDelete) {
                if (!isOriginal) {
                    canvas.drawBitmap(deleteBitmap, null, leftTopRect, null)
                }
            }
            if (isShowCopy) {
                canvas.drawBitmap(editBitmap, null, rightTopRect, null)
            }
            canvas.drawBitmap(flipBitmap, null, leftBottomRect, null)
            canvas.drawBitmap(zoomBitmap, null, rightBottomRect, null)

            canvas.restoreToCount(canvasSaveCount)
        }

        if (isShowQuadrilateral) {
            canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            quadrilateral.draw(canvas, editorView.allScale)
            canvas.restore()
        }
    }

    /**
     * Negates the horizontal flip factor and mirrors the matrix about the box center. The box
     * keeps its bounds, because mirroring about its own center maps it onto itself.
     */
    override fun flip() {
        flipScale[0] = -1f * flipScale[0]
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Any view size change re-runs `init()`, which resets `matrix` and `locationRect` to the
     * centered default placement.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    override fun release() {
        BitmapUtil.recycle(featherBitmap)
        BitmapUtil.recycle(bitmap)
    }

    fun rotate(degrees: Float) {
        if (degrees > 0) {
            // 顺时针
            rotateAngle += 1f * degrees
        } else {
            // 逆时针
            rotateAngle += 1f * degrees
        }
        editorView.refresh()
    }

    /**
     * Variant that receives a ready scale. The scale is rejected when it is NaN or when it would
     * bring either box side to 80 / allScale or less. Example at allScale 1: scaling a 100-wide
     * box by 0.7 gives 70, so the size stays as it is.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val minWidthOrHeight = 80 / editorView.allScale
        // 控制缩放的大小
        if (scale.isNaN() || locationRect.width() * scale <= minWidthOrHeight || locationRect.height() * scale <= minWidthOrHeight) {
            matrix.postScale(1f, 1f, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, 1f)
        } else {
            matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, scale)
        }

        val lineX = start.x - end.x
        val lineY = start.y - end.y
        // Slope angle of the drag line in whole degrees, between -90 and 90. A vertical line gives
        // ±90 through division by zero, and a zero-length drag gives NaN, which converts to 0.
        val tanans = atan(lineY.toDouble() / lineX)
        val tananAngle = (180 * tanans / Math.PI).toInt()
        var temp = tananAngle - lastAngle

        // atan wraps from 90 to -90 as the line passes vertical, which causes a jump of about 180;
        // any step beyond ±45 is replaced by 5 in the opposite direction. Example: lastAngle 88
        // and a new angle of -89 give -177, which becomes +5.
        if (temp > 45) {
            temp = -5f
        } else if (temp < -45) {
            temp = 5f
        }
        lastAngle = tananAngle.toFloat()
        // Only one 360 is added, and angles can also grow past 360, which is why the checks below
        // compare `% 360`. Kotlin's % keeps the sign of the dividend, and abs covers sums just
        // below 0.
        if (this.rotateAngle < 0) {
            // 负数，转正数
            this.rotateAngle += 360f
        }
        // Angles within 2.5 degrees of 0, 90, 180 or 270 snap to that exact value, unless the layer
        // already sits within 2.5 degrees of one; then the raw step is added.
        if (EditorUtil.nearRightAngle(this.rotateAngle)) {
            this.rotateAngle += temp
        } else if (abs((this.rotateAngle + temp) % 360) <= 2.5f) {
            this.rotateAngle = 0f
        } else if (abs((this.rotateAngle + temp) % 360 - 90) <= 2.5f) {
            // Example: when nearRightAngle(86) is false, a step of 3 gives 89, which is within 2.5
            // of 90, so the angle becomes exactly 90.
            this.rotateAngle = 90f
        } else if (abs((this.rotateAngle + temp) % 360 - 180) <= 2.5f) {
            this.rotateAngle = 180f
        } else if (abs((this.rotateAngle + temp) % 360 - 270) <= 2.5f) {
            this.rotateAngle = 270f
        } else {
            this.rotateAngle += temp
        }
    }

    /**
     * Variant for the corner drag handle that derives both scale and rotation from the start and
     * end of the finger's move. Both PointF arguments are rotated in place.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        // 先把要控制旋转的点固定
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)

        // 边界中心到旋转中心拖动点的距离
        val bianjie = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        // 手指拖动中心到旋转中心的距离
        val distance = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)

        // Since cos(acos(x)) is x, the scale below reduces to distance / bianjie. Example: a start
        // point 100 units from the center and an end point 120 away give 1.2. If half the box
        // height is larger than bianjie, acos gets a value above 1 and returns NaN, and the guard
        // falls back to 1.
        val tempAngle = acos((locationRect.height() / 2f / bianjie).toDouble()).toFloat()

        var scale = distance * cos(tempAngle.toDouble()).toFloat() * 2 / locationRect.height()
        val minWidthOrHeight = 80 / editorView.allScale
        // 控制缩放的大小
        if (scale.isNaN() || locationRect.width() * scale <= minWidthOrHeight || locationRect.height() * scale <= minWidthOrHeight) {
            scale = 1f
        }
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)

        // 起点到终点距离的平方
        val startToEnd = (end.y - start.y) * (end.y - start.y) + (end.x - start.x) * (end.x - start.x)
        val ab = (start.x - centerX) * (start.x - centerX) + (start.y - centerY) * (start.y - centerY)
        val ae = (end.x - centerX) * (end.x - centerX) + (end.y - centerY) * (end.y - centerY)

        // 叉积的正负决定旋转方向
        val vectorDelta = (end.y - centerY) * (start.x - centerX) - (end.x - centerX) * (start.y - centerY)

        // 余弦定理求起点与终点相对旋转中心的夹角
        val denominator = 2 * sqrt(ab.toDouble()) * sqrt(ae.toDouble())
        // Law of cosines. Example: center (0,0), start (100,0) and end (0,100) give ab 10000, ae
        // 10000 and startToEnd 20000, so the value is 0 and the angle is 90 degrees. The clamp
        // below keeps rounding from pushing acos outside [-1, 1].
        var value = (ab + ae - startToEnd) / denominator

        if (value > 1) {
            value = 1.0
        } else if (value < -1) {
            value = -1.0
        }

        val radians = acos(value)

        // The cross product sign picks the direction. In the example above it is 100×100 − 0×0 =
        // 10000 > 0, so the step is +90, which is clockwise on a y-down canvas.
        val targetAngle = if (vectorDelta > 0) {
            Math.toDegrees(radians)
        } else {
            -Math.toDegrees(radians)
        }.toFloat()

        if (this.rotateAngle < 0) {
            // 负数，转正数
            this.rotateAngle += 360f
        }

        if (EditorUtil.nearRightAngle(this.rotateAngle)) {
            this.rotateAngle += targetAngle
        } else if (abs((this.rotateAngle + targetAngle) % 360) <= 2.5f) {
            this.rotateAngle = 0f
        } else if (abs((this.rotateAngle + targetAngle) % 360 - 90) <= 2.5f) {
            this.rotateAngle = 90f
        } else if (abs((this.rotateAngle + targetAngle) % 360 - 180) <= 2.5f) {
            this.rotateAngle = 180f
        } else if (abs((this.rotateAngle + targetAngle) % 360 - 270) <= 2.5f) {
            this.rotateAngle = 270f
        } else {
            this.rotateAngle += targetAngle
        }
    }

    override fun select() {
        editorView.moveLayerToTop(this)

        isShowLocation = true
    }

    /**
     * Matrix and box move by the same delta so the box keeps framing the image; the quadrilateral
     * follows at the next draw.
     */
    override fun translate(start: PointF, end: PointF) {
        matrix.postTranslate(end.x - start.x, end.y - start.y)
        locationRect.offset(end.x - start.x, end.y - start.y)
    }

    /**
     * Re-lays out the layer after a coordinate system change. The center is taken as a fraction of
     * newWidth and newHeight and placed at that fraction of the view's current canvas size.
     * Padding is removed using `ratioScale`, the width is rescaled by ratioScale / allScale, and
     * padding is added back using `allScale`. Example: 20 px of padding, ratioScale 2 and a
     * 520-wide box give 500, which becomes 1000 at allScale 1.
     */
    override fun updateCoordinateSystem(newWidth: Float, newHeight: Float, ratioScale: Float) {
        val ratioWidth: Float = locationRect.centerX() / newWidth
        val ratioHeight: Float = locationRect.centerY() / newHeight
        val toolBoxPaddingNew =
            DimenUtil.dp2px(editorView.context, toolBoxPadding) / ratioScale
        val rectWidth = locationRect.width() - toolBoxPaddingNew * 2
        matrix.reset()
        val cw = editorView.canvasWidth.toFloat()
        val ch = editorView.canvasHeight.toFloat()
        val bitmapWidth = ratioScale * rectWidth / editorView.allScale
        val bitmapHeight = bitmapWidth * bitmap.height / bitmap.width
        matrix.postScale(bitmapWidth / bitmap.width, bitmapHeight / bitmap.height, 0f, 0f)
        val dx = cw * ratioWidth - bitmapWidth / 2
        val dy = ch * ratioHeight - bitmapHeight / 2
        val posPadding =
            DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale
        matrix.postTranslate(dx, dy)
        locationRect.set(
            dx - posPadding,
            dy - posPadding,
            dx + bitmapWidth + posPadding,
            dy + bitmapHeight + posPadding
        )
        this.matrix.postScale(
            flipScale[0],
            flipScale[1],
            this.locationRect.centerX(),
            this.locationRect.centerY()
        )
        this.quadrilateral.set(this.perspectiveFlag, this.locationRect)
        perspectiveFlag = -1
    }

    override fun init(): ClipboardLayer {
        matrix.reset()
        val resources = editorView.canvasWidth.toFloat()
        val height = editorView.canvasHeight.toFloat()
        val maxWidth = editorView.canvasWidth * 0.8f
        val width = editorView.canvasHeight * 0.8f

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        val bitmapCanvasWidth = 1.0f * bitmapWidth / bitmapHeight

        // Portrait or square bitmaps get a height of 0.8 × canvas height, with the width taken
        // from the aspect ratio; landscape bitmaps get a width of 0.8 × canvas width. Dividing and
        // then multiplying by the bitmap size cancels out. Example: a 1000×2000 canvas and a
        // 400×800 bitmap give 800×1600, so dx is 100 and dy is 200.
        val pair = if (bitmapWidth <= bitmapHeight) {
            val sh = width / bitmapHeight.toFloat() * bitmapHeight
            Pair(bitmapCanvasWidth * sh, sh)
        } else {
            val sw = maxWidth / bitmapWidth.toFloat() * bitmapWidth
            Pair(sw, sw / bitmapCanvasWidth)
        }

        val canvasWH = pair.first
        val canvasWHeight = pair.second

        val dx = (resources - canvasWH) / 2
        val dy = (height - canvasWHeight) / 2

        // Translating first and then scaling about (dx, dy) keeps the bitmap's top-left corner at
        // (dx, dy) while it grows to the target size.
        matrix.postTranslate(dx, dy)
        matrix.postScale(
            canvasWH / bitmap.width,
            canvasWHeight / bitmap.height,
            dx,
            dy
        )

        //由于图片会缩放，那么我们的工具盒子，以及操作点初始化也要根据比例来实现
        val toolBoxPaddingNew =
            DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        locationRect.set(
            dx - toolBoxPaddingNew,
            dy - toolBoxPaddingNew,
            dx + canvasWH + toolBoxPaddingNew,
            dy + canvasWHeight + toolBoxPaddingNew
        )

        this.quadrilateral.set(this.perspectiveFlag, this.locationRect)
        perspectiveFlag = -1
        return this
    }

    /**
     * Multiplies the stored flip factors and mirrors about the box center; 1 leaves an axis alone
     * and -1 mirrors it, so applying the same pair twice undoes it.
     */
    fun flip(scaleX: Float, scaleY: Float) {
        flipScale[0] = scaleX * flipScale[0]
        flipScale[1] = scaleY * flipScale[1]
        matrix.postScale(scaleX, scaleY, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    /**
     * Both visibility flags are written as false whatever their current values. `flipScale` goes
     * into a new array, so later flips leave the snapshot unchanged, and the matrix is stored as
     * an array. Bitmap pixels, `currFun` and the material fields are not written.
     */
    override fun transform(): LayerData {
        val layerData = ClipboardLayerData()
        layerData.layerName = _layerName
        layerData.layerType = _layerType

        layerData.pickedColor = pickedColor
        layerData.toneColor = toneColor
        layerData.toneValue = toneValue

        layerData.showLocation = false
        layerData.showQuadrilateral = false
        layerData.showDelete = isShowDelete
        layerData.original = isOriginal
        layerData.originImageUri = originImageUri
        layerData.showCopy = isShowCopy

        layerData.openShadow = openShadow
        layerData.shadowTransX = shadowTransX
        layerData.featherSize = featherSize
        layerData.brightness = brightness
        layerData.blendMode = blendMode

        layerData.rotateAngle = rotateAngle
        layerData.lastAngle = lastAngle
        layerData.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        layerData.perspectiveFlag = perspectiveFlag

        layerData.matrix = MatrixUtil.matrixToArray(matrix)
        layerData.locationRect.set(locationRect)
        layerData.quadrilateral.set(quadrilateral)
        return layerData
    }
}
