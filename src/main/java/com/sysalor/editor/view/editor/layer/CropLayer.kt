/*
 * Draws a crop overlay on the editor canvas and moves its crop rectangle in response to touches.
 * mCropViewRectF is the shared state. The targetAspectRatio setter centres it at the largest size
 * that fits width by height. getCurrentTouchIndex picks the corner or interior a touch grabbed,
 * and updateCropViewRect resizes or moves the rect; each calls updateCropCorners to refresh the
 * cached corners, grid and circle. draw recomputes paint sizes from editorView.allScale, then dims
 * everything outside the crop area and adds the optional grid, frame and corner handles.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.crop.util.RectUtil

open class CropLayer(editorView: EditorView, width: Float, height: Float) : Layer() {
    companion object {
        /**
         * A ratio of 0 makes the aspect setter and the minimum-size check use width / height
         * instead.
         */
        const val SOURCE_IMAGE_ASPECT_RATIO = 0f
        const val DEFAULT_FREESTYLE_CROP_MODE = CropLayer.FREESTYLE_CROP_MODE_DISABLE
        const val FREESTYLE_CROP_MODE_DISABLE = 0
        const val FREESTYLE_CROP_MODE_ENABLE = 1
        const val FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2
        /**
         * draw shows corner handles for any mode except DISABLE. Only SCALE_UP changes how
         * updateCropViewRect drags corners.
         */
        const val FREESTYLE_CROP_MODE_ENABLE_SCALE_UP = 4

        const val DEFAULT_CROP_GRID_ROW_COUNT = 2
        const val DEFAULT_CROP_GRID_COLUMN_COUNT = 2
    }

    override var layerName = "CropLayer"

    override var layerType = TYPE_CROP

    override var locationRect = RectF(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())

    override var isShowLocation = false

    override var isShowQuadrilateral = false

    var previousTouchX = -1f
    var previousTouchY = -1f
    /**
     * 0 to 3 selects a corner, 4 the whole rect and -1 nothing. The caller sets this, as it does
     * previousTouchX and previousTouchY, which the move case reads but never updates.
     */
    var currentTouchCornerIndex = -1

    private var touchTolerance = 0f
    private var minCropSize = 0
    /**
     * updatePaints, which runs from init, replaces this starting value with minCropSize.
     */
    private var minCropWidth = 50
    /**
     * Holds four x,y corner pairs. getCurrentTouchIndex reads all eight values, so
     * updateCropCorners must have run first.
     */
    private var cropCorners: FloatArray? = null
    /**
     * Grid line endpoints are built lazily in draw and cleared whenever the rect changes.
     */
    private var cropGridPoints: FloatArray? = null

    private var cornerHandleSize = 0f
    private var dimmedColor = 0

    private var gridRowCount = DEFAULT_CROP_GRID_ROW_COUNT
    private var gridColumnCount = DEFAULT_CROP_GRID_COLUMN_COUNT
    /**
     * The setter fits the largest rect of this ratio inside width by height and centres it. With
     * 1000x800, ratio 1 gives heightX 1000 > 800, so scaledWidth 800 and halfDiff 100 give (100,
     * 0, 900, 800). Ratio 0 uses 1.25, heightX 800 fits, giving (0, 0, 1000, 800). Without a
     * positive width, only mShouldSetupCropBounds is set.
     */
    var targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO
        set(value) {
            field = value
            if (width > 0) {
                val ratio = if (value == SOURCE_IMAGE_ASPECT_RATIO) width / height else value
                val heightX = (width / ratio).toInt()
                if (heightX > height) {
                    val scaledWidth = (ratio * height).toInt()
                    val halfDiff = (width - scaledWidth) / 2
                    mCropViewRectF.set(halfDiff.toFloat(), 0f, (scaledWidth + halfDiff).toFloat(), height)
                } else {
                    val halfDiff = (height - heightX) / 2
                    mCropViewRectF.set(0f, halfDiff.toFloat(), width, (heightX + halfDiff).toFloat())
                }
                // The fitted rect is kept as the vertical bound that scale-up corner drags may not
                // cross.
                mSourceCropRectF.set(mCropViewRectF)
                updateCropCorners()
                scaleListener?.invoke(mCropViewRectF.width(), mCropViewRectF.height())
                editorView.refresh()
            } else {
                mShouldSetupCropBounds = true
            }

        }

    var scaleListener: ((cropViewWidth: Float, cropViewHeight: Float) -> Unit)? = null

    var editorView: EditorView = editorView
    var width: Float = width
    var height: Float = height
    val mSourceCropRectF = RectF()
    val mCropViewRectF = RectF()
    private val tempCropRect = RectF()
    private val circlePath = Path()
    private val circleStrokePaint = Paint()
    private val gridPaint = Paint()
    private val framePaint = Paint()
    private val cornerPaint = Paint()

    var mShowCropFrame = false
    var mShowCropGrid = false
    var mCircleDimmedLayer = false
    var mShouldSetupCropBounds = false

    @FreestyleMode
    var freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE

    init {
        updatePaints()
    }

    /**
     * The new value reaches minCropWidth only when updatePaints next runs, which draw does first.
     */
    fun setMinCropSize(minCropSize: Int) {
        this.minCropSize = minCropSize
        editorView.refresh()
    }

    /**
     * Sizes are divided by allScale so strokes, handles and the touch radius keep a steady
     * on-screen size as the canvas zooms. At allScale 2 the touch tolerance is 100 canvas units.
     */
    fun updatePaints() {
        touchTolerance = 200 / editorView.allScale
        minCropWidth = minCropSize
        cornerHandleSize = 60 / editorView.allScale
        // #8c000000 遮罩颜色
        dimmedColor = Color.parseColor("#8c000000")

        circleStrokePaint.apply {
            style = Paint.Style.STROKE
            color = dimmedColor
            strokeWidth = 1 / editorView.allScale
        }

        framePaint.apply {
            strokeWidth =  2 / editorView.allScale
            color = Color.WHITE
            style = Paint.Style.STROKE
        }

        cornerPaint.apply {
            strokeWidth = 8 * 2 / editorView.allScale
            color = Color.WHITE
            style = Paint.Style.STROKE
        }

        gridPaint.apply {
            strokeWidth = 2 * 2 / editorView.allScale
            color = Color.parseColor("#80FFFFFF")
        }
    }

    /**
     * Changing mCropViewRectF without calling this leaves stale corners for touch lookup, a stale
     * grid and a stale circle. The circle radius is half the shorter side.
     */
    fun updateCropCorners() {
        cropCorners = RectUtil.getCornersFromRect(mCropViewRectF)
        cropGridPoints = null
        circlePath.reset()
        circlePath.addCircle(mCropViewRectF.centerX(), mCropViewRectF.centerY(),
                Math.min(mCropViewRectF.width(), mCropViewRectF.height()) / 2f, Path.Direction.CW)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    }

    override fun select() {
    }

    override fun draw(canvas: Canvas) {
        updatePaints()

        val count = canvas.save()
        canvas.save()

        // The difference clip leaves only the area outside the crop shape, so drawColor dims the
        // surroundings and the crop area stays clear. The restore then drops the clip for the
        // drawing that follows.
        if (mCircleDimmedLayer) {
            canvas.clipPath(circlePath, Region.Op.DIFFERENCE)
        } else {
            canvas.clipRect(mCropViewRectF, Region.Op.DIFFERENCE)
        }
        canvas.drawColor(dimmedColor)
        canvas.restore()

        if (mCircleDimmedLayer) { // Draw 1px stroke
            val cx = mCropViewRectF.centerX()
            val cy = mCropViewRectF.centerY()
            val w = mCropViewRectF.width()
            val h = mCropViewRectF.height()
            val radius = if (w > h) h else w
            canvas.drawCircle(cx, cy, radius / 2f, circleStrokePaint)
        }

        if (mShowCropGrid) {
            if (cropGridPoints == null && !mCropViewRectF.isEmpty) {
                // Each line takes four floats, so 2 rows and 2 columns need 16. Lines sit at
                // (i+1)/(count+1) of the span, e.g. at top+100 and top+200 for a 300-high rect.
                cropGridPoints = FloatArray(gridRowCount * 4 + gridColumnCount * 4)

                var index = 0
                for (i in 0 until gridRowCount) {
                    cropGridPoints!![index++] = mCropViewRectF.left
                    cropGridPoints!![index++] = mCropViewRectF.height() * ((i + 1).toFloat() / (gridRowCount + 1)) + mCropViewRectF.top
                    cropGridPoints!![index++] = mCropViewRectF.right
                    cropGridPoints!![index++] = mCropViewRectF.height() * ((i + 1).toFloat() / (gridRowCount + 1)) + mCropViewRectF.top
                }

                for (i in 0 until gridColumnCount) {
                    cropGridPoints!![index++] = mCropViewRectF.width() * ((i + 1).toFloat() / (gridColumnCount + 1)) + mCropViewRectF.left
                    cropGridPoints!![index++] = mCropViewRectF.top
                    cropGridPoints!![index++] = mCropViewRectF.width() * ((i + 1).toFloat() / (gridColumnCount + 1)) + mCropViewRectF.left
                    cropGridPoints!![index++] = mCropViewRectF.bottom
                }
            }

            cropGridPoints?.let {
                canvas.drawLines(it, gridPaint)
            }
        }

        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRectF, framePaint)
        }

        if (freestyleCropMode != FREESTYLE_CROP_MODE_DISABLE) {
            canvas.save()

            tempCropRect.set(mCropViewRectF)
            // Two clips remove rects narrowed horizontally and then vertically by
            // cornerHandleSize. Together they erase the middle of all four edges, so the thick
            // rect shows only as L-shaped corner handles.
            tempCropRect.inset(cornerHandleSize, -cornerHandleSize)
            canvas.clipRect(tempCropRect, Region.Op.DIFFERENCE)

            tempCropRect.set(mCropViewRectF)
            tempCropRect.inset(-cornerHandleSize, cornerHandleSize)
            canvas.clipRect(tempCropRect, Region.Op.DIFFERENCE)

            canvas.drawRect(mCropViewRectF, cornerPaint)

            canvas.restore()
        }

        // Restoring to the count from the first save also undoes any save left open after it.
        canvas.restoreToCount(count)
    }

    val cropRectSize: Array<Float>
        get() = arrayOf(mCropViewRectF.width(), mCropViewRectF.height())

    /**
     * Returns the index (0 to 3) of the nearest corner closer than touchTolerance. It returns 4
     * for a touch inside the rect away from corners, and -1 otherwise. With tolerance 200, a touch
     * 150 from one corner and 180 from another picks the first.
     */
    fun getCurrentTouchIndex(x: Float, y: Float): Int {
        var closestPointIndex = -1
        var closestPointDistance = touchTolerance.toDouble()
        run {
            var i = 0
            while (i < 8) {
                val distanceToCurrentPoint: Double = Math.sqrt(
                        (Math.pow(x.toDouble() - cropCorners!![i], 2.0)
                                + Math.pow(y.toDouble() - cropCorners!![i + 1], 2.0)))
                if (distanceToCurrentPoint < closestPointDistance) {
                    closestPointDistance = distanceToCurrentPoint
                    closestPointIndex = i / 2
                }
                i += 2
            }
        }
        if (closestPointIndex < 0 && mCropViewRectF.contains(x, y)) {
            return 4
        }
        return closestPointIndex
    }

    /**
     * Updates current crop view to fit within bounds
     */
    fun updateCropViewRect(x: Float, y: Float) {
        tempCropRect.set(mCropViewRectF)
        var x = x
        var y = y
        // Each corner case pins the opposite sides: 0 moves left and top, 1 top and right, 2 right
        // and bottom, 3 left and bottom.
        when (currentTouchCornerIndex) {
            0 -> {
                // In scale-up mode y is derived from the horizontal drag to keep
                // targetAspectRatio. Right 900, bottom 800, x 300 and ratio 1.5 give y = 800 - 600
                // / 1.5 = 400. A y past mSourceCropRectF drops the whole move.
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val inRatio = tempCropRect.right - x
                    val outRatio = inRatio / targetAspectRatio
                    y = tempCropRect.bottom - outRatio
                    if (y < mSourceCropRectF.top) {
                        return
                    } else {
                        x = tempCropRect.right - inRatio
                    }
                }
                tempCropRect.set(x, y, mCropViewRectF.right, mCropViewRectF.bottom)
            }
            1 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val inRatio = tempCropRect.right - x
                    val outRatio = inRatio / targetAspectRatio
                    y = outRatio + tempCropRect.top
                    if (y < mSourceCropRectF.top) {
                        return
                    } else {
                        x = tempCropRect.right - inRatio
                    }
                }
                tempCropRect.set(mCropViewRectF.left, y, x, mCropViewRectF.bottom)
            }
            2 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val inRatio = x - tempCropRect.left
                    val outRatio = inRatio / targetAspectRatio
                    y = tempCropRect.top + outRatio
                    if (y > mSourceCropRectF.bottom) {
                        return
                    }
                }
                tempCropRect.set(mCropViewRectF.left, mCropViewRectF.top, x, y)
            }
            3 -> {
                if (freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE_SCALE_UP) {
                    val inRatio = tempCropRect.right - x
                    val outRatio = inRatio / targetAspectRatio
                    y = tempCropRect.top + outRatio
                    if (y > mSourceCropRectF.bottom) {
                        return
                    } else {
                        x = tempCropRect.right - inRatio
                    }
                }
                tempCropRect.set(x, mCropViewRectF.top, mCropViewRectF.right, y)
            }
            // Each axis moves only if the rect stays within 0 to width or height. Moving 30 right
            // with right at 990 and width 1000 leaves x unchanged but still applies the y move.
            4 -> { // Handle center pointDown
                val centerX = x - previousTouchX
                val centerY = y - previousTouchY
                val left = tempCropRect.left + centerX
                if (left >= 0 && tempCropRect.right + centerX < width) {
                    tempCropRect.offset(centerX, 0f)
                }
                val top = tempCropRect.top + centerY
                if (top >= 0 && tempCropRect.bottom + centerY < height) {
                    tempCropRect.offset(0f, centerY)
                }
                mCropViewRectF.set(tempCropRect)
                updateCropCorners()
                editorView.refresh()
                return
            }
        }
        var changeHeight = false
        var changeWidth = false
        // Width must reach minCropWidth and height must reach minCropWidth / ratio. Each axis is
        // accepted or rejected separately, so with minCropWidth 50 and ratio 1.25 a 60x30 drag
        // keeps the new width but the old top and bottom.
        val minRatio = if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) width / height else targetAspectRatio
        if (tempCropRect.height() >= minCropWidth / minRatio) {
            changeHeight = true
        }
        if (tempCropRect.width() >= minCropWidth) {
            changeWidth = true
        }
        mCropViewRectF.set(
                if (changeWidth) tempCropRect.left else mCropViewRectF.left,
                if (changeHeight) tempCropRect.top else mCropViewRectF.top,
                if (changeWidth) tempCropRect.right else mCropViewRectF.right,
                if (changeHeight) tempCropRect.bottom else mCropViewRectF.bottom)
        if (changeHeight || changeWidth) {
            updateCropCorners()
            editorView.refresh()
        }
        // The listener is called even when the size did not change.
        scaleListener?.invoke(mCropViewRectF.width(), mCropViewRectF.height())
    }

    /**
     * Marks freestyleCropMode at source level only and restricts no values.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FreestyleMode
}
