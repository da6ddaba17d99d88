/*
 * A stretchable nine-patch image layer for an editor canvas. It draws the image inside a rectangle
 * that can be rotated and, when selected, a frame and control buttons, and it turns touch drags
 * into moves, rotations and uniform or single-axis resizes. locationRect holds the layer's box in
 * canvas units, including a toolbox padding around the image, and rotateAngle turns that box about
 * its centre. quadrilateral is rebuilt from locationRect to supply corner points. Every hit test
 * first rotates the touch by -rotateAngle into the unrotated frame, and the button rects it checks
 * are only positioned during draw. transform copies the current state into a NinePatchLayerData.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.NinePatchLayerData
import com.sysalor.editor.view.editor.util.EditorUtil
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * bs defaults to the bitmap's own nine-patch chunk, which Android fills in only for bitmaps
 * decoded from compiled .9 images.
 */
class NinePatchLayer(
    var editorView: EditorView,
    override var bitmap: Bitmap,
    bs: ByteArray? = bitmap.ninePatchChunk
) : Layer() {
    /**
     * The prefix increment bumps the shared editorView.layerIndex before the name is built, so
     * with an index of 0 the first layer is named NinePatchLayer-1.
     */
    override var layerName = "NinePatchLayer-" + ++editorView.layerIndex

    override var minScale = 1.0f
    override var layerType = TYPE_NINEPATCH

    /**
     * Created once in init; its bounds are recomputed from locationRect on every draw.
     */
    private var ninePatchDrawable: NinePatchDrawable
    private lateinit var closeBitmap: Bitmap
    private lateinit var rotateBitmap: Bitmap
    private lateinit var zoomBitmap: Bitmap
    private lateinit var horizontalBitmap: Bitmap
    private lateinit var verticalBitmap: Bitmap

    /**
     * Reused every frame and positioned in draw, in the unrotated frame around the quadrilateral
     * corners; the detect methods read whatever the last draw left here.
     */
    private val flipRect = Rect()
    private val deleteRect = Rect()
    private val leftTopRect = Rect()
    private val rotateRect = Rect()
    private val rightTopRect = Rect()
    private val zoomRect = Rect()
    private val scaleXRect = Rect()
    private val scaleYRect = Rect()

    /**
     * Scratch point that every detect method overwrites with the touch position before rotating
     * it.
     */
    private val tmpPoint = PointF(0f, 0f)

    /**
     * 启动删除按钮的开关
     */
    var enableDelete = true

    /**
     * In dp; it is converted to pixels and divided by allScale to give canvas units, and the image
     * is inset by that amount on each side of locationRect.
     */
    override var toolBoxPadding = 3

    /**
     * 九图拉伸方向
     * 0: both handles, 1: horizontal handle, 2: vertical handle
     */
    var stretchDirect = 0

    init {
        editorView.apply {
            layerNames.add(layerName)
        }

        // An empty padding Rect is passed, so the drawable reports no content padding.
        ninePatchDrawable = NinePatchDrawable(editorView.context.resources, bitmap, bs, Rect(), null)

        closeBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
        rotateBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        zoomBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)

        horizontalBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_h)
        verticalBitmap = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_v)
    }

    /**
     * Recycles only the layer bitmap; the decoded icon bitmaps are not touched here.
     */
    override fun release() {
        BitmapUtil.recycle(bitmap)
    }

    /**
     * Rebuilds the corner points from locationRect before anything reads them. perspectiveFlag is
     * reset to -1 once it has been passed in.
     */
    override fun draw(canvas: Canvas) {
        //caculate the layer control point coordinate
        quadrilateral.set(this.perspectiveFlag, locationRect)
        this@NinePatchLayer.perspectiveFlag = -1
        // The offscreen layer opened here is closed by restoreToCount below, which also unwinds
        // the inner save.
        val saveLevel = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

        run {
            canvas.save()
            // The image is clipped to the canvas bounds, but the frame and buttons drawn later are
            // not.
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // For example, if dp2px gives 6 px for 3 dp and allScale is 2, the padding is 3 units,
            // so the drawable sits 3 units inside each edge of locationRect; setBounds truncates
            // the edges to whole units.
            val padding = DimenUtil.dp2px(editorView.context, this.toolBoxPadding).toFloat() / editorView.allScale
            ninePatchDrawable.setBounds(
                    (locationRect.left + padding).toInt(),
                    (locationRect.top + padding).toInt(),
                    (locationRect.right - padding).toInt(),
                    (locationRect.bottom - padding).toInt()
            )
            ninePatchDrawable.draw(canvas)
            canvas.restore()
        }

        canvas.restoreToCount(saveLevel)

        // The frame and buttons are drawn only while the layer is selected.
        if (!isShowLocation) return
        // draw the layer box, include frame and buttons
        run {
            val tmpSaveLevel: Int = canvas.save()
            canvas.rotate(this.rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // Dividing by allScale makes the stroke width, like the other sizes here, a value in
            // canvas units.
            locationPaint.strokeWidth = 1f / editorView.allScale
            //draw the layer frame
            canvas.drawRoundRect(locationRect, 10f, 10f, locationPaint)
            (canvas.restoreToCount(tmpSaveLevel))
        }

        // Only the rotation is applied in this block; unlike the two blocks above, updateMatrix is
        // not called.
        run {
            //newSaveLevel
            val saveLevel: Int = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(this.rotateAngle, locationRect.centerX(), locationRect.centerY())
            // For example, 20 dp at 40 px with allScale 2 gives 20-unit buttons.
            val btnSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            val gap = (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()

            // The set operator gives the rect the bounds (0, 0, btnSize, btnSize), and offsetTo
            // then moves its top-left corner; flipRect ends up one gap below and to the left of
            // the bottom-left corner.
            flipRect[0, 0, btnSize] = btnSize
            flipRect.offsetTo((quadrilateral.leftBottomPoint.x - btnSize - gap).toInt(), (quadrilateral.leftBottomPoint.y + gap).toInt())

            leftTopRect[0, 0, btnSize] = btnSize
            leftTopRect.offsetTo((quadrilateral.leftTopPoint.x - btnSize - gap).toInt(), (quadrilateral.leftTopPoint.y - btnSize - gap).toInt())

            rightTopRect[0, 0, btnSize] = btnSize
            rightTopRect.offsetTo((quadrilateral.rightTopPoint.x + gap).toInt(), (quadrilateral.rightTopPoint.y - btnSize - gap).toInt())

            //update cross rect size and position
            //close
            deleteRect[0, 0, btnSize] = btnSize
            // Centred on the top-left corner, which is the point detectInDeleteRect measures
            // against.
            deleteRect.offsetTo((quadrilateral.leftTopPoint.x - btnSize / 2).toInt(), (quadrilateral.leftTopPoint.y - btnSize / 2).toInt())
            leftTopRect[0, 0, btnSize] = btnSize
            leftTopRect.offsetTo((quadrilateral.leftTopPoint.x - btnSize - gap).toInt(), (quadrilateral.leftTopPoint.y - btnSize - gap).toInt())
            //rotate
            rotateRect[0, 0, btnSize] = btnSize
            // Centred on the top-right corner, as the zoom rect below is centred on the
            // bottom-right corner.
            rotateRect.offsetTo((quadrilateral.rightTopPoint.x - btnSize / 2).toInt(), (quadrilateral.rightTopPoint.y - btnSize / 2).toInt())
            //zoom
            zoomRect[0, 0, btnSize] = btnSize
            zoomRect.offsetTo((quadrilateral.rightBottomPoint.x - btnSize / 2).toInt(), (quadrilateral.rightBottomPoint.y - btnSize / 2).toInt())

            scaleXRect[0, 0, btnSize] = btnSize
            // Both x values equal leftTop.x - btnSize - gap. The y midpoint of (top - btnSize -
            // gap) and (bottom + gap) is (top + bottom - btnSize) / 2, so this handle sits left of
            // the box, vertically centred on the left edge.
            scaleXRect.offsetTo(((leftTopRect.left + flipRect.left) / 2f).toInt(), ((leftTopRect.top + flipRect.top) / 2f).toInt())

            scaleYRect[0, 0, btnSize] = btnSize
            // By the same averaging, this handle is horizontally centred on the top edge and sits
            // btnSize + gap above it.
            scaleYRect.offsetTo(((leftTopRect.left + rightTopRect.left) / 2f).toInt(), ((leftTopRect.top + rightTopRect.top) / 2f).toInt())

            //draw the tool
            canvas.drawBitmap(rotateBitmap, null, rotateRect, null)
            canvas.drawBitmap(zoomBitmap, null, zoomRect, null)
            when (stretchDirect) {
                0 -> {
                    canvas.drawBitmap(horizontalBitmap, null, scaleXRect, null)
                    canvas.drawBitmap(verticalBitmap, null, scaleYRect, null)
                }
                1 -> {
                    canvas.drawBitmap(horizontalBitmap, null, scaleXRect, null)
                }
                2 -> {
                    canvas.drawBitmap(verticalBitmap, null, scaleYRect, null)
                }
            }
            // The delete icon is hidden when enableDelete is off, and detectInDeleteRect also
            // returns false in that case.
            if (enableDelete) {
                canvas.drawBitmap(closeBitmap, null, deleteRect, null)
            }
            (canvas.restoreToCount(saveLevel))
        }
    }

    /**
     * The two canvas values are the full width and height, so spaceWidth is half the leftover
     * space and the image is centred. For example, with a canvas 1000 wide and initWidth 400, the
     * image spans 300 to 700, and the box extends a further padding on each side. initHeight keeps
     * the bitmap's aspect ratio: a 200x100 bitmap at width 400 is 200 tall.
     */
    override fun init(): NinePatchLayer {
        val halfCanvasWidth = editorView.canvasWidth.toFloat()
        val halfCanvasHeight = editorView.canvasHeight.toFloat()

        val initWidth = editorView.context.resources.getDimension(R.dimen.x405) / editorView.allScale
        val initHeight = initWidth / bitmap.width * bitmap.height

        val spaceWidth = (halfCanvasWidth - initWidth) / 2f
        val spaceHeight = (halfCanvasHeight - initHeight) / 2f

        val padding = DimenUtil.dp2px(editorView.context, toolBoxPadding).toFloat() / editorView.allScale
        this.locationRect[spaceWidth - padding, spaceHeight - padding, spaceWidth + initWidth + padding] = spaceHeight + initHeight + padding
        quadrilateral.set(this.perspectiveFlag, locationRect)
        this@NinePatchLayer.perspectiveFlag = -1

        return this
    }

    /**
     * Re-centres the layer and resets its size through init, dropping its previous position and
     * any stretch; rotateAngle is left as it was.
     */
    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        init()
    }

    /**
     * Keeps the centre at the same fraction of the canvas and the image at the same screen width.
     * For example, an old box 206 wide with a padding of 3 (oldScale 2) has an inner width of 200
     * units, which is 400 px, or 100 units at a new allScale of 4. Height is recomputed from the
     * bitmap's aspect ratio, so a single-axis stretch is lost.
     */
    override fun updateCoordinateSystem(oldSystemWidth: Float, oldSystemHeight: Float, oldScale: Float) {
        val center = PointF(locationRect.centerX(), locationRect.centerY())
        val centerXRate = center.x / oldSystemWidth
        val centerYRate = center.y / oldSystemHeight
        val paddingSpan = DimenUtil.dp2px(editorView.context, toolBoxPadding).toFloat() / oldScale
        val layerWidth =
                (locationRect.width() - 2 * paddingSpan)*oldScale/ editorView.allScale
        val layerHeight =
                bitmap.height * layerWidth / bitmap.width
        val layerX = editorView.canvasWidth.toFloat() * centerXRate - layerWidth / 2f
        val layerY = editorView.canvasHeight.toFloat() * centerYRate - layerHeight / 2f
        val padding = DimenUtil.dp2px(editorView.context, toolBoxPadding).toFloat() / editorView.allScale
        locationRect.set(
                layerX-padding,
                layerY-padding,
                layerX + layerWidth+padding,
                layerY + layerHeight+padding
        )
        quadrilateral.set(this.perspectiveFlag, locationRect)
        this@NinePatchLayer.perspectiveFlag = -1
    }

    /**
     * Undoes the rotation on the touch, then tests it against the unrotated quadrilateral.
     */
    override fun detectInLocationRect(touchX: Float, touchY: Float): Boolean {
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(tmpPoint.x, tmpPoint.y)
    }

    override fun detectInQuadrilateral(touchX: Float, touchY: Float): Boolean {
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(tmpPoint.x, tmpPoint.y)
    }

    override fun detectInDeleteRect(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation || !enableDelete) {
            return false
        }
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // Hit if the touch lies within 40 / allScale of the button centre, which is 20 units at
        // allScale 2. The centre comes from the last draw.
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, deleteRect.centerX().toFloat(), deleteRect.centerY().toFloat()) <= 40 / editorView.allScale
    }

    override fun detectInFlipRect(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // Measured against the bottom-left corner itself, not the centre of flipRect, and no flip
        // icon is drawn.
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, quadrilateral.leftBottomPoint.x, quadrilateral.leftBottomPoint.y) <= 40 / editorView.allScale
    }

    override fun detectInRotateRect(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, rotateRect.centerX().toFloat(), rotateRect.centerY().toFloat()) <= 40 / editorView.allScale
    }

    override fun detectInScaleXHandle(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation) {
            return false
        }

        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, scaleXRect.centerX().toFloat(), scaleXRect.centerY().toFloat()) <= 40 / editorView.allScale
    }

    override fun detectInScaleYHandle(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation) {
            return false
        }

        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, scaleYRect.centerX().toFloat(), scaleYRect.centerY().toFloat()) <= 40 / editorView.allScale
    }

    override fun detectInZoomRect(touchX: Float, touchY: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        // The bottom-right corner is where zoomRect is centred, up to integer truncation.
        return EditorUtil.pointToPoint(tmpPoint.x, tmpPoint.y, quadrilateral.rightBottomPoint.x, quadrilateral.rightBottomPoint.y) <= 40 / editorView.allScale
    }

    /**
     * As a side effect, the quadrilateral records the control point it found as selected.
     */
    override fun detectInControlPoint(touchX: Float, touchY: Float): Int {
        tmpPoint[touchX] = touchY
        EditorUtil.rotatePoint(tmpPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val direct = quadrilateral.inControlPoint(tmpPoint.x, tmpPoint.y, editorView.allScale)
        quadrilateral.selectControlPoint(direct)
        return direct
    }

    /**
     * Moves only locationRect; the quadrilateral catches up on the next draw.
     */
    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        locationRect.offset(dx, dy)
    }

    /**
     * rotatePoint changes start and end in place, so the caller's points come back un-rotated.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val center = PointF(locationRect.centerX(), locationRect.centerY())
        EditorUtil.rotatePoint(start, center.x, center.y, -rotateAngle)
        EditorUtil.rotatePoint(end, center.x, center.y, -rotateAngle)
        //caculate the scale factor
        run {
            val startPointLength = EditorUtil.pointToPoint(start.x, start.y, center.x, center.y)
            val endPointLength = EditorUtil.pointToPoint(end.x, end.y, center.x, center.y)

            // cos(acos(x)) is x, so factor reduces to endLength / startLength; for example, 100 to
            // 120 gives 1.2. If the start is closer to the centre than half the height, acos gets
            // an argument above 1 and returns NaN, and the layer is not scaled.
            val angle = acos(locationRect.height() / 2f / startPointLength)
            val factor = cos(angle) * endPointLength * 2 / locationRect.height()

            // A scale is rejected if either side would shrink to 80 / allScale or less, which is
            // 40 units at allScale 2.
            val minSize = 80 / editorView.allScale
            val tmpFactor: Float
            tmpFactor = if (factor.isNaN() || locationRect.width() * factor <= minSize || locationRect.height() * factor <= minSize) {
                1.0f
            } else {
                factor
            }

            EditorUtil.scaleRect(locationRect, tmpFactor)
        }

        //calculate the rotate degree
        val rotatePoint = PointF(center.x, center.y)
        val x1 = start.x - rotatePoint.x
        val y1 = start.y - rotatePoint.y
        val x2 = end.x - rotatePoint.x
        val y2 = end.y - rotatePoint.y
        // The law of cosines gives the angle between the start and end vectors. For example,
        // relative points (100, 0) and (0, 100) give p1 = p2 = 10000 and m = 20000, so delta is 0
        // and the angle is 90°; cross is 10000, so the degree is +90.
        val m = (end.y - start.y) * (end.y - start.y) + (end.x - start.x) * (end.x - start.x)
        val p1 = x1 * x1 + y1 * y1
        val p2 = x2 * x2 + y2 * y2
        val cross = (end.y - center.y) * (start.x - center.x) - (end.x - center.x) * (start.y - center.y)
        val isClockWise: Boolean = cross > 0
        var delta = ((p1 + p2 - m) / (2 * sqrt(p1.toDouble()) * sqrt(p2.toDouble()))).toDouble()
        // The clamp keeps rounding error from pushing acos outside its domain.
        delta = if (delta > 1) {
            1.0
        } else if (delta < -1) {
            -1.0
        } else {
            delta
        }
        val angle = acos(delta)
        val degree = (if (isClockWise) Math.toDegrees(angle) else -Math.toDegrees(angle)).toFloat()
        //calculate the rotate degree end
        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        // When EditorUtil.nearRightAngle accepts the current angle, the delta is added without
        // snapping, so a drag can leave a snapped angle. Otherwise a sum within 2.5° of a right
        // angle snaps to it; for example, 88 plus 1 gives 90, and 359 plus 3 wraps through % 360
        // to 2 and snaps to 0.
        if (EditorUtil.nearRightAngle(rotateAngle)) {
            rotateAngle += degree
        } else if (abs((rotateAngle + degree) % 360) <= 2.5f) {
            rotateAngle = 0f
        } else if (abs((rotateAngle + degree) % 360 - 90) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + degree) % 360 - 180) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + degree) % 360 - 270) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += degree
        }
    }

    /**
     * Applies the same ratio-of-distances scaling as rotateAndScale, without changing the angle.
     */
    override fun scale(start: PointF, end: PointF) {
        val center = PointF(locationRect.centerX(), locationRect.centerY())

        EditorUtil.rotatePoint(start, center.x, center.y, -rotateAngle)
        EditorUtil.rotatePoint(end, center.x, center.y, -rotateAngle)

        //caculate the scale factor
        val startPointLength = EditorUtil.pointToPoint(start.x, start.y, center.x, center.y)
        val endPointLength = EditorUtil.pointToPoint(end.x, end.y, center.x, center.y)

        val angle = acos(locationRect.height() / 2f / startPointLength)
        val factor = cos(angle) * endPointLength * 2 / locationRect.height()
        val minSize = 80 / editorView.allScale
        val tmpFactor: Float
        tmpFactor = if (factor.isNaN() || locationRect.width() * factor <= minSize || locationRect.height() * factor <= minSize) {
            1.0f
        } else {
            factor
        }
        EditorUtil.scaleRect(locationRect, tmpFactor)
    }

    /**
     * Adds the angle with no snapping or normalisation and redraws the editor straight away.
     */
    fun rotate(angle: Float) {
        rotateAngle += angle
        editorView.refresh()
    }

    override fun scale(start: PointF, end: PointF, isHorizontal: Boolean) {
        val center = PointF(locationRect.centerX(), locationRect.centerY())

        EditorUtil.rotatePoint(start, center.x, center.y, -rotateAngle)
        EditorUtil.rotatePoint(end, center.x, center.y, -rotateAngle)

        var factorX = 1.0f
        var factorY = 1.0f
        if (isHorizontal) {
            // This is the ratio of the offsets from the centre along one axis; for example, 50
            // becoming 75 gives 1.5. A start on the centre line divides by zero, which isFinite
            // rejects. Crossing the centre gives a negative ratio, which fails the minSize check.
            factorX = (end.x - center.x) / (start.x - center.x) * 1.0f
        } else {
            factorY = (end.y - center.y) / (start.y - center.y) * 1.0f
        }

        val minSize = 80 / editorView.allScale
        if (!factorX.isFinite() || locationRect.width() * factorX <= minSize) factorX = 1.0f
        if (!factorY.isFinite() || locationRect.height() * factorY <= minSize) factorY = 1.0f
        EditorUtil.scaleRect(locationRect, factorX, factorY)
    }

    /**
     * The scale factor is given. The angle is the slope of the line from start to end, truncated
     * to whole degrees in the range -90 to 90.
     */
    override fun rotateAndScale(start: PointF, end: PointF, factor: Float) {
        val minSize = 80 / editorView.allScale
        val tmpFactor: Float
        tmpFactor = if (factor.isNaN() || locationRect.width() * factor <= minSize || locationRect.height() * factor <= minSize) {
            1.0f
        } else {
            factor
        }
        EditorUtil.scaleRect(locationRect, tmpFactor)

        val targetAngle = ((atan((start.y - end.y).toDouble() / (start.x - end.x).toDouble()) * 180f / Math.PI).toInt()).toFloat()
        var degree = targetAngle - lastAngle
        // A jump past 45° occurs when the line passes vertical and atan flips sign; for example,
        // last 80 and target -85 give -165, which is replaced by a fixed step of 5.
        if (degree > 45) {
            degree = -5.0f
        } else if (degree < -45) {
            degree = 5.0f
        } else {
            degree = targetAngle - lastAngle
        }

        lastAngle = targetAngle

        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        if (EditorUtil.nearRightAngle(rotateAngle)) {
            rotateAngle += degree
        } else if (abs((rotateAngle + degree) % 360) <= 2.5f) {
            rotateAngle = 0f
        } else if (abs((rotateAngle + degree) % 360 - 90) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + degree) % 360 - 180) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + degree) % 360 - 270) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += degree
        }
    }

    /**
     * Brings the layer above the others and turns on its frame and buttons.
     */
    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    /**
     * Captures the name, type, stretch mode, both angles, the box and the sort flag; locationRect
     * is copied with set rather than shared.
     */
    override fun transform(): LayerData {
        val layerData = NinePatchLayerData()
        layerData.layerName = layerName
        layerData.layerType = layerType
        layerData.stretchDirect = stretchDirect
        layerData.rotateAngle = rotateAngle
        layerData.lastAngle = lastAngle
        layerData.locationRect.set(locationRect)
        layerData.enableSort = enableSort
        return layerData
    }
}
