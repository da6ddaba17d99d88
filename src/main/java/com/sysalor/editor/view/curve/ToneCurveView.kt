/*
 * Keeps a tone-curve control-point list for each of four channels, in view pixel coordinates, and
 * draws the active list as a smoothed cubic curve over a framed grid. pointList is the working
 * copy that touches edit through TouchDetector and OnTouchGestureListener. switchChannel stores it
 * back into the active channel's list before loading another channel. changeCurve turns pointList
 * into 0..1 coordinates with y pointing up and hands them to onCurveChangedListener. The frame and
 * the diagonal start points are set only on the first onSizeChanged, so setPoints and resetCurve
 * depend on that call having happened.
 */
package com.sysalor.editor.view.curve

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.view.curve.gesture.OnTouchGestureListener
import com.sysalor.editor.view.gesture.TouchDetector
import kotlin.math.abs

class ToneCurveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "CurveToneView"

        const val LUMINANCE = 0
        const val RED = 1
        const val GREEN = 2
        const val BLUE = 3

        /**
         * The most points selectOrInsert lets pointList hold.
         */
        const val MAX_SIZE = 8
        /**
         * The fraction of the span between neighbouring points used to offset each Bezier control
         * point.
         */
        const val LINE_SMOOTHNESS = 0.16f
    }


    private var viewWidth = 0f
    private var viewHeight = 0f
    /**
     * Keeps onSizeChanged from running more than once, so later resizes do not move frameRect or
     * the stored points.
     */
    private var sizeInitialized = false
    /**
     * Should be changed through switchChannel; assigning it directly skips storing pointList into
     * the previous channel.
     */
    var currentChannel = 0
    var touching = false

    var onCurveChangedListener: ((Int, Array<PointF>) -> Unit)? = null

    /**
     * 触摸范围半径
     */
    var radius = 5f


    /**
     * Stored points for channels that are not being edited, in view pixel coordinates.
     */
    private val redPoints = ArrayList<PointF>()
    private val greenPoints = ArrayList<PointF>()
    private val bluePoints = ArrayList<PointF>()
    private val compositePoints = ArrayList<PointF>()
    /**
     * addAll copies references, so pointList and the active channel's list share the same PointF
     * objects.
     */
    val pointList = ArrayList<PointF>()


    /**
     * 网格框
     */
    val frameRect = RectF()
    private var path = Path()

    private val fillPaint = Paint()
    private val curvePaint = Paint()
    private val gridPaint = Paint()




    /**
     * 归一化后的输出点
     */
    private val outputPoints: ArrayList<PointF> = ArrayList()

    /**
     * 触摸事件检测器
     */
    private lateinit var defaultTouchDetector: TouchDetector


    /**
     * Maps normalized points to frame pixels with y flipped. For a frame with left 6, top 6 and
     * size 100×100, (0.5, 0.25) becomes (56, 81).
     */
    private fun toViewPoints(pots: Array<PointF>): java.util.ArrayList<PointF> {
        val newPoints = java.util.ArrayList<PointF>()
        for (p in pots) {
            newPoints.add(
                PointF(
                    p.x * frameRect.width() + frameRect.left,
                    frameRect.height() - p.y * frameRect.height() + frameRect.top
                )
            )
        }
        return newPoints
    }

    private fun drawCurve(canvas: Canvas) {
        canvas.drawRect(frameRect, gridPaint)
        canvas.drawLine(
            frameRect.left, frameRect.bottom, frameRect.right,
            frameRect.top, gridPaint
        )

        // For point i (next), the previous point (prev), the point before that (plast) and the
        // following point (nn), the control points are c1 = prev + s·(next − plast) and c2 = next
        // − s·(nn − prev). A missing neighbour at either end falls back to the point itself.
        path.reset()
        var nextPointX = Float.NaN
        var nextPointY = Float.NaN
        var prevPointX = Float.NaN
        var prevPointY = Float.NaN
        var plastPointX = Float.NaN
        var plastPointY = Float.NaN
        val pointCount = pointList.size

        for (i in pointList.indices) {
            val point: PointF = pointList[i]
            // The NaN checks only take effect on the first pass; after that the values are shifted
            // along at the bottom of the loop.
            if (nextPointX.isNaN()) {
                nextPointX = point.x
                nextPointY = point.y
            }
            if (prevPointX.isNaN()) {
                if (i > 0) {
                    prevPointX = pointList[i - 1].x
                    prevPointY = pointList[i - 1].y
                } else {
                    prevPointX = nextPointX
                    prevPointY = nextPointY
                }
            }
            if (plastPointX.isNaN()) {
                if (i > 1) {
                    plastPointX = pointList[i - 2].x
                    plastPointY = pointList[i - 2].y
                } else {
                    plastPointX = prevPointX
                    plastPointY = prevPointY
                }
            }
            val nn: Float
            val nm: Float
            // At the last point, the point itself stands in for the following neighbour.
            if (i < pointCount - 1) {
                nn = pointList[i + 1].x
                nm = pointList[i + 1].y
            } else {
                nn = nextPointX
                nm = nextPointY
            }
            if (i == 0) {
                path.moveTo(nextPointX, nextPointY)
            } else {
                val o1x: Float = nn - prevPointX
                val o1y: Float = nm - prevPointY
                val o0x: Float = nextPointX - plastPointX
                val o0y: Float = nextPointY - plastPointY
                // Example: for i = 1, plast = prev = (0, 100), next = (50, 40) and nn = (100, 0),
                // so c1 = (8, 90.4) and c2 = (34, 56).
                val c1x: Float = prevPointX + LINE_SMOOTHNESS * o0x
                var c1y: Float = prevPointY + LINE_SMOOTHNESS * o0y
                // Only y is clamped, which keeps the control points, and so the curve, inside the
                // frame vertically; x is left as computed.
                if (c1y < frameRect.top) {
                    c1y = frameRect.top
                }
                if (c1y > frameRect.bottom) {
                    c1y = frameRect.bottom
                }
                val c2x: Float = nextPointX - LINE_SMOOTHNESS * o1x
                var c2y: Float = nextPointY - LINE_SMOOTHNESS * o1y
                if (c2y < frameRect.top) {
                    c2y = frameRect.top
                }
                if (c2y > frameRect.bottom) {
                    c2y = frameRect.bottom
                }
                path.cubicTo(c1x, c1y, c2x, c2y, nextPointX, nextPointY)
            }
            // Moves the window of points forward by one for the next segment.
            plastPointX = prevPointX
            plastPointY = prevPointY
            prevPointX = nextPointX
            prevPointY = nextPointY
            nextPointX = nn
            nextPointY = nm
        }
        canvas.drawPath(path, curvePaint)
        for (p in pointList) {
            canvas.drawCircle(p.x, p.y, radius, fillPaint)
        }
    }

    /**
     * 选择或者将点插入绘制范围内
     */
    fun selectOrInsert(p: PointF): Int {
        // A tap within 2·radius of an existing point on both axes selects it; if several match,
        // the last one in the list wins. Otherwise p is inserted in x order. It is dropped if it
        // would become the first or last point, or if it lies within 2·radius in x of a neighbour.
        // In that case the index of the neighbour is returned, or -1 when p fell before the first
        // point. A full list also gives -1.
        var found = false
        var foundIndex = -1
        for (i in pointList.indices) {
            val dot: PointF = pointList[i]
            if (abs(p.x - dot.x) <= 2 * radius && abs(p.y - dot.y) <= 2 * radius) {
                foundIndex = i
                found = true
            }
        }
        if (!found) {
            if (pointList.size>= MAX_SIZE) {
                return -1
            }
            pointList.add(p)
            if (pointList.size > 1) {
                pointList.sortBy { it.x }
            }
            foundIndex = pointList.indexOf(p)

            // The end points cannot be replaced or moved past. Removing p at the last index and
            // decrementing leaves the index of the old last point.
            if (foundIndex == pointList.lastIndex || foundIndex == 0) {
                pointList.remove(p)
                foundIndex--
            } else {
                val preP: PointF = pointList[foundIndex - 1]
                val nextP: PointF = pointList[foundIndex + 1]

                if (p.x - preP.x <= 2 * radius) {
                    pointList.remove(p)
                    foundIndex--
                } else if (nextP.x - p.x <= 2 * radius) {
                    // After p is removed, nextP shifts into foundIndex, so that index now refers
                    // to nextP.
                    pointList.remove(p)
                }
            }
        }
        return foundIndex
    }


    /**
     * The inverse of toViewPoints: (56, 81) in a frame with left 6, top 6 and size 100×100 gives
     * (0.5, 0.25). The listener receives a new array on every call.
     */
    fun changeCurve() {
        outputPoints.clear()
        for (pot in pointList) {
            outputPoints.add(
                PointF(
                    (pot.x - frameRect.left) / frameRect.width(), (frameRect.height()
                            - (pot.y - frameRect.top)) / frameRect.height()
                )
            )
        }
        onCurveChangedListener?.let {
            it(
                currentChannel, outputPoints.toTypedArray()
            )
        }
    }

    /**
     * Any exception thrown while drawing is printed rather than passed on.
     */
    override fun onDraw(canvas: Canvas?) {
        try {
            if (canvas != null) {
                drawCurve(canvas)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses width and height, which already hold the new size here. The frame is inset by radius so
     * circles at the edges are not cut off.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!sizeInitialized) {
            viewWidth = width.toFloat()
            viewHeight = height.toFloat()
            frameRect.set(
                radius, radius, viewWidth - radius,
                viewHeight - radius
            )
            val left: Float = frameRect.left
            val bottom: Float = frameRect.bottom
            val right: Float = frameRect.right
            val top: Float = frameRect.top
            redPoints.add(PointF(left, bottom))
            redPoints.add(PointF(right, top))
            greenPoints.add(PointF(left, bottom))
            greenPoints.add(PointF(right, top))
            bluePoints.add(PointF(left, bottom))
            bluePoints.add(PointF(right, top))
            compositePoints.add(PointF(left, bottom))
            compositePoints.add(PointF(right, top))
            pointList.clear()
            pointList.addAll(compositePoints)
            sizeInitialized = true
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            return defaultTouchDetector.onTouchEvent(event)
        }
        return false
    }


    /**
     * invalidate is only allowed on the main thread; postInvalidate queues the redraw from any
     * other thread.
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * Restores the active channel to the straight diagonal. The switchChannel call then applies
     * its colour, notifies the listener and redraws. An unknown channel leaves pointList empty.
     */
    fun resetCurve() {
        val left: Float = frameRect.left
        val bottom: Float = frameRect.bottom
        val right: Float = frameRect.right
        val top: Float = frameRect.top
        pointList.clear()
        when (currentChannel) {
            LUMINANCE -> {
                compositePoints.clear()
                compositePoints.add(PointF(left, bottom))
                compositePoints.add(PointF(right, top))
                pointList.addAll(compositePoints)
            }
            RED -> {
                redPoints.clear()
                redPoints.add(PointF(left, bottom))
                redPoints.add(PointF(right, top))
                pointList.addAll(redPoints)
            }
            GREEN -> {
                greenPoints.clear()
                greenPoints.add(PointF(left, bottom))
                greenPoints.add(PointF(right, top))
                pointList.addAll(greenPoints)
            }
            BLUE -> {
                bluePoints.clear()
                bluePoints.add(PointF(left, bottom))
                bluePoints.add(PointF(right, top))
                pointList.addAll(bluePoints)
            }
            else -> {
            }
        }
        switchChannel(currentChannel)
    }

    /**
     * Order matters: pointList is saved into the outgoing channel before the incoming channel's
     * points replace it. An unknown _channel leaves pointList and currentChannel unchanged, but
     * the listener is still notified.
     */
    fun switchChannel(_channel: Int) {
        when (currentChannel) {
            LUMINANCE -> {
                compositePoints.clear()
                compositePoints.addAll(pointList)
            }
            RED -> {
                redPoints.clear()
                redPoints.addAll(pointList)
            }
            GREEN -> {
                greenPoints.clear()
                greenPoints.addAll(pointList)
            }
            BLUE -> {
                bluePoints.clear()
                bluePoints.addAll(pointList)
            }
        }
        when (_channel) {
            LUMINANCE -> {
                pointList.clear()
                pointList.addAll(compositePoints)
                currentChannel = LUMINANCE
                curvePaint.color = Color.WHITE
                fillPaint.color = Color.WHITE
            }
            RED -> {
                pointList.clear()
                pointList.addAll(redPoints)
                currentChannel = RED
                curvePaint.color = Color.RED
                fillPaint.color = Color.RED
            }
            GREEN -> {
                pointList.clear()
                pointList.addAll(greenPoints)
                currentChannel = GREEN
                curvePaint.color = Color.GREEN
                fillPaint.color = Color.GREEN
            }
            BLUE -> {
                pointList.clear()
                pointList.addAll(bluePoints)
                currentChannel = BLUE
                curvePaint.color = Color.BLUE
                fillPaint.color = Color.BLUE
            }
        }
        changeCurve()
        refresh()
    }

    /**
     * Takes normalized arrays. If this runs before onSizeChanged, frameRect is empty and every
     * point maps to the origin. It neither notifies onCurveChangedListener nor changes the paint
     * colours.
     */
    fun setPoints(
        redPoints: Array<PointF>, greenPoints: Array<PointF>,
        bluePoints: Array<PointF>, compositePoints: Array<PointF>
    ) {
        this.redPoints.clear()
        this.redPoints.addAll(toViewPoints(redPoints))
        this.greenPoints.clear()
        this.greenPoints.addAll(toViewPoints(greenPoints))
        this.bluePoints.clear()
        this.bluePoints.addAll(toViewPoints(bluePoints))
        this.compositePoints.clear()
        this.compositePoints.addAll(toViewPoints(compositePoints))
        pointList.clear()
        when (currentChannel) {
            LUMINANCE -> {
                pointList.addAll(this.compositePoints)
            }
            RED -> {
                pointList.addAll(this.redPoints)
            }
            GREEN -> {
                pointList.addAll(this.greenPoints)
            }
            BLUE -> {
                pointList.addAll(this.bluePoints)
            }
            else -> {
            }
        }
        refresh()
    }


    init {

        // Converts dp to pixels, so the hit tolerance and the drawn circles scale with screen
        // density.
        radius = DimenUtil.dp2px(context, 6f)
        defaultTouchDetector = TouchDetector(context,OnTouchGestureListener(this))

        fillPaint.run {
            color = Color.WHITE
            strokeWidth = DimenUtil.dp2px(context, 1.5f)
            style = Paint.Style.FILL
        }
        curvePaint.run {
            color = Color.WHITE
            strokeWidth = DimenUtil.dp2px(context, 2f)
            style = Paint.Style.STROKE
        }
        gridPaint.run {
            color = Color.GRAY
            strokeWidth = DimenUtil.dp2px(context, 1.5f)
            style = Paint.Style.STROKE
            // Draws the grid at half opacity.
            alpha = 128
        }
    }
}
