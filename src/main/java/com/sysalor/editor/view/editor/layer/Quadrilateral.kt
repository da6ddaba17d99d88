/*
 * Models an editable four-corner shape tied to a base rectangle: it draws the shape, tests touches
 * against its corners, edges and interior, and moves or rescales the corners. The corners start on
 * baseRect's corners through the baseRect setter or reset(), and set(index, rect) can pull one
 * side's two corners 100 units outward. set(rect) carries an existing distortion onto a new
 * rectangle by translating the corners and then scaling them about the new centre. For dragging,
 * inControlPoint gives a corner number from 1 to 4, selectControlPoint stores it, and
 * updateSelectControlPoint moves that corner. The paints and hit-test values are @Transient, so
 * Java serialization writes only the corners, baseRect and isInit.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.EditorLib
import com.sysalor.editor.view.editor.util.EditorUtil
import java.io.Serializable
import kotlin.math.abs

class Quadrilateral : Serializable {
    @Transient
    @JvmField
    val edgePaint: Paint

    @Transient
    @JvmField
    val pointPaint: Paint

    @Transient
    @JvmField
    val debugPaint: Paint

    /**
     * These are canvas coordinates, named after their place in the undistorted shape; dragging can
     * move them anywhere, so the names need not match where the corners end up.
     */
    var leftTopPoint = PointF()
    var rightTopPoint = PointF()
    var leftBottomPoint = PointF()
    var rightBottomPoint = PointF()

    /**
     * The setter copies into the existing RectF rather than keeping the caller's object, and it
     * snaps all four corners onto the rectangle, which discards any distortion; RectF(0,0,100,50)
     * gives lt(0,0), rt(100,0), lb(0,50), rb(100,50).
     */
    var baseRect = RectF()
        set(value) {
            field.set(value)
            leftTopPoint.set(value.left, value.top)
            rightTopPoint.set(value.right, value.top)
            leftBottomPoint.set(value.left, value.bottom)
            rightBottomPoint.set(value.right, value.bottom)
        }

    @Transient
    @JvmField
    val extra = 20f

    @Transient
    @JvmField
    val difference = 1.3f

    @Transient
    @JvmField
    val radius = 20f

    @Transient
    @JvmField
    var selectPosition = 0

    @Transient
    @JvmField
    var count = 0

    @JvmField
    var isInit = false


    init {
        edgePaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
        }

        pointPaint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        debugPaint = Paint().apply {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.FILL
        }
    }

    /**
     * Returns the x of the left edge line (lt–lb) at height pointY, using slope-intercept form,
     * and returns lt.x directly when the edge is vertical; lt(0,0), lb(10,100) gives k1=10 and
     * b1=0, so y=50 maps to x=5.
     */
    private fun getMinX(pointY: Float): Float {
        return if (leftTopPoint.x - leftBottomPoint.x == 0f) {
            leftTopPoint.x
        } else {
            val k1 = (leftTopPoint.y - leftBottomPoint.y) / (leftTopPoint.x - leftBottomPoint.x)
            val b1 = leftTopPoint.y - k1 * leftTopPoint.x
            (pointY - b1) / k1
        }
    }

    /**
     * Returns the y of the bottom edge line (lb–rb) at pointX, and returns lb.y when both bottom
     * corners share an x.
     */
    private fun getMaxY(pointX: Float): Float {
        return if (leftBottomPoint.x - rightBottomPoint.x == 0f) {
            leftBottomPoint.y
        } else {
            val k1 =
                (leftBottomPoint.y - rightBottomPoint.y) / (leftBottomPoint.x - rightBottomPoint.x)
            val b1 = leftBottomPoint.y - k1 * leftBottomPoint.x
            k1 * pointX + b1
        }
    }

    /**
     * Returns the x of the right edge line (rt–rb) at pointY, and returns rt.x when that edge is
     * vertical.
     */
    private fun getMaxX(pointY: Float): Float {
        return if (rightTopPoint.x - rightBottomPoint.x == 0f) {
            rightTopPoint.x
        } else {
            val k1 =
                (rightTopPoint.y - rightBottomPoint.y) / (rightTopPoint.x - rightBottomPoint.x)
            val b1 = rightTopPoint.y - k1 * rightTopPoint.x
            (pointY - b1) / k1
        }
    }

    /**
     * Returns the y of the top edge line (lt–rt) at pointX, and returns lt.y when both top corners
     * share an x.
     */
    private fun getMinY(pointX: Float): Float {
        return if (leftTopPoint.x - rightTopPoint.x == 0f) {
            leftTopPoint.y
        } else {
            val k1 = (leftTopPoint.y - rightTopPoint.y) / (leftTopPoint.x - rightTopPoint.x)
            val b1 = leftTopPoint.y - k1 * leftTopPoint.x
            k1 * pointX + b1
        }
    }

    /**
     * Returns true as soon as any corner coordinate that lies on baseRect in the undistorted shape
     * differs from it by more than difference (1.3); lt.x = left + 2 is enough.
     */
    private fun isUsed(): Boolean {
        if (abs(baseRect.left - leftTopPoint.x) > difference) {
            return true
        }
        if (abs(baseRect.left - leftBottomPoint.x) > difference) {
            return true
        }
        if (abs(baseRect.top - leftTopPoint.y) > difference) {
            return true
        }
        if (abs(baseRect.top - rightTopPoint.y) > difference) {
            return true
        }
        if (abs(baseRect.right - rightTopPoint.x) > difference) {
            return true
        }
        if (abs(baseRect.right - rightBottomPoint.x) > difference) {
            return true
        }
        if (abs(baseRect.bottom - leftBottomPoint.y) > difference) {
            return true
        }
        if (abs(baseRect.bottom - rightBottomPoint.y) > difference) {
            return true
        }
        return false
    }

    /**
     * The scale factors are the new size over baseRect's size, so a width going from 100 to 200
     * gives scaleX = 2. The multiplication is about the origin, so set(rect) must first shift the
     * new centre to the origin.
     */
    private fun scale(rect: RectF) {
        val scaleX = rect.width() / baseRect.width()
        val scaleY = rect.height() / baseRect.height()
        scale(scaleX, scaleY)
    }

    /**
     * Keeps the top corners and spreads the bottom corners 100 units outward, giving a trapezoid
     * wider at the bottom; set(3, rect) uses this.
     */
    private fun updateBottom() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left - 100f, baseRect.bottom)
        rightBottomPoint.set(baseRect.right + 100f, baseRect.bottom)
    }

    /**
     * Stretches the left edge 100 units up and down while the right edge stays on the rectangle;
     * set(1, rect) uses this.
     */
    private fun updateLeft() {
        leftTopPoint.set(baseRect.left, baseRect.top - 100f)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom + 100f)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }

    /**
     * Stretches the right edge 100 units up and down; set(2, rect) uses this.
     */
    private fun updateRight() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top - 100f)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom + 100f)
    }

    /**
     * Spreads the top corners 100 units outward, giving a trapezoid wider at the top; set(4, rect)
     * uses this.
     */
    private fun updateTop() {
        leftTopPoint.set(baseRect.left - 100f, baseRect.top)
        rightTopPoint.set(baseRect.right + 100f, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }

    /**
     * Draws the four edges (top, bottom, left, right) between the current corners and then a
     * filled circle on each corner. Sizes are divided by zoom so that on a canvas scaled by zoom
     * they keep a fixed on-screen size.
     */
    fun draw(canvas: Canvas, zoom: Float) {
        edgePaint.strokeWidth = 1f / zoom

        canvas.drawLine(
            leftTopPoint.x,
            leftTopPoint.y,
            rightTopPoint.x,
            rightTopPoint.y,
            edgePaint
        )
        canvas.drawLine(
            rightBottomPoint.x,
            rightBottomPoint.y,
            leftBottomPoint.x,
            leftBottomPoint.y,
            edgePaint
        )

        canvas.drawLine(
            leftTopPoint.x,
            leftTopPoint.y,
            leftBottomPoint.x,
            leftBottomPoint.y,
            edgePaint
        )

        canvas.drawLine(
            rightBottomPoint.x,
            rightBottomPoint.y,
            rightTopPoint.x,
            rightTopPoint.y,
            edgePaint
        )

        // The blur radius follows zoom, but the 5,2 shadow offset does not.
        pointPaint.setShadowLayer(radius / zoom, 5f, 2f, Color.GRAY)
        canvas.drawCircle(leftTopPoint.x, leftTopPoint.y, radius / zoom, pointPaint)
        canvas.drawCircle(rightTopPoint.x, rightTopPoint.y, radius / zoom, pointPaint)
        canvas.drawCircle(leftBottomPoint.x, leftBottomPoint.y, radius / zoom, pointPaint)
        canvas.drawCircle(rightBottomPoint.x, rightBottomPoint.y, radius / zoom, pointPaint)
    }


    /**
     * Equal shapes may differ by up to 30 in every value, so no value can go into the hash.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    /**
     * Two shapes are equal when each of baseRect's four edges and all eight corner coordinates are
     * within 30 of the other's; left 0 against 25 passes and 0 against 31 fails. isInit is not
     * compared.
     */
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false

        other as Quadrilateral

        if (abs(baseRect.left - other.baseRect.left) > 30) {
            return false
        }

        if (abs(baseRect.top - other.baseRect.top) > 30) {
            return false
        }

        if (abs(baseRect.right - other.baseRect.right) > 30) {
            return false
        }

        if (abs(baseRect.bottom - other.baseRect.bottom) > 30) {
            return false
        }


        if (abs(leftTopPoint.x - other.leftTopPoint.x) > 30) {
            return false
        }
        if (abs(leftTopPoint.y - other.leftTopPoint.y) > 30) {
            return false
        }

        if (abs(rightTopPoint.x - other.rightTopPoint.x) > 30) {
            return false
        }
        if (abs(rightTopPoint.y - other.rightTopPoint.y) > 30) {
            return false
        }

        if (abs(leftBottomPoint.x - other.leftBottomPoint.x) > 30) {
            return false
        }
        if (abs(leftBottomPoint.y - other.leftBottomPoint.y) > 30) {
            return false
        }

        if (abs(rightBottomPoint.x - other.rightBottomPoint.x) > 30) {
            return false
        }
        if (abs(rightBottomPoint.y - other.rightBottomPoint.y) > 30) {
            return false
        }

        return true
    }

    /**
     * Each corner is tested with a square box of half-side radius + extra = 40 and strict bounds,
     * in the order lt, rt, lb, rb, so where boxes overlap the first match wins. With lt at (0,0),
     * a touch at (39,-39) returns 1 and one at (40,0) does not.
     */
    fun inControlPoint(touchX: Float, touchY: Float): Int {
        if (leftTopPoint.x - (radius + extra) < touchX && touchX < leftTopPoint.x + radius + extra &&
            leftTopPoint.y - (radius + extra) < touchY && touchY < leftTopPoint.y + radius + extra
        ) {// leftTopPoint
            return 1
        } else if (rightTopPoint.x - (radius + extra) < touchX && touchX < rightTopPoint.x + radius + extra &&
            rightTopPoint.y - (radius + extra) < touchY && touchY < rightTopPoint.y + radius + extra
        ) {// rightTopPoint
            return 2
        } else if (leftBottomPoint.x - (radius + extra) < touchX && touchX < leftBottomPoint.x + radius + extra &&
            leftBottomPoint.y - (radius + extra) < touchY && touchY < leftBottomPoint.y + radius + extra
        ) {// leftBottomPoint
            return 3
        } else if (rightBottomPoint.x - (radius + extra) < touchX && touchX < rightBottomPoint.x + radius + extra &&
            rightBottomPoint.y - (radius + extra) < touchY && touchY < rightBottomPoint.y + radius + extra
        ) {// rightBottomPoint
            return 4
        }
        return 0
    }

    /**
     * Compares the value EditorUtil.pointToLine gives for the touch and the right edge (rt–rb)
     * against extra.
     */
    fun inStretchHandleArea(touchX: Float, touchY: Float): Boolean {
        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            rightTopPoint.x, rightTopPoint.y,
            rightBottomPoint.x, rightBottomPoint.y,
        )

        return pointToLine <= extra
    }

    /**
     * This is the same test against the top edge (lt–rt).
     */
    fun inScaleYHandleArea(touchX: Float, touchY: Float): Boolean {
        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            leftTopPoint.x, leftTopPoint.y,
            rightTopPoint.x, rightTopPoint.y,
        )

        return pointToLine <= extra
    }

    /**
     * This is the same test against the left edge (lt–lb).
     */
    fun inScaleXHandleArea(touchX: Float, touchY: Float): Boolean {

        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            leftTopPoint.x, leftTopPoint.y,
            leftBottomPoint.x, leftBottomPoint.y,
        )

        return pointToLine <= extra
    }


    /**
     * Reads each edge line at the touch's row or column and builds a box from the four values,
     * padded by radius. The branches swap the bounds when opposite edges cross. For rect
     * (0,0,100,50), a touch at (110,60) lies inside because 110 < 100+20 and 60 < 50+20.
     */
    fun inQuadrilateral(touchX: Float, touchY: Float): Boolean {
        val minX = getMinX(touchY) //x y 的最小坐标
        val maxX = getMaxX(touchY) //x y 的最大坐标
        val minY = getMinY(touchX)
        val maxY = getMaxY(touchX)

        if (minX < maxX && minY < maxY) {
            if (
                touchX > minX - radius && touchX < maxX + radius &&
                touchY > minY - radius && touchY < maxY + radius
            ) {
                return true
            }
        } else if (minX > maxX && minY < maxY) {
            if (touchX > maxX - radius && touchX < minX + radius &&
                touchY > minY - radius && touchY < maxY + radius
            ) {
                return true
            }
        } else if (minX < maxX && minY > maxY) {
            if (touchX > minX - radius && touchX < maxX + radius &&
                touchY > maxY - radius && touchY < minY + radius
            ) {
                return true
            }
        } else {
            if (touchX > maxX - radius && touchX < minX + radius &&
                touchY > maxY - radius && touchY < minY + radius
            ) {
                return true
            }
        }

        return false
    }


    /**
     * This moves all four corners by the same amount and leaves baseRect unchanged.
     */
    fun offset(dx: Float, dy: Float) {
        leftTopPoint.x += dx;
        leftTopPoint.y += dy

        rightTopPoint.x += dx;
        rightTopPoint.y += dy

        leftBottomPoint.x += dx;
        leftBottomPoint.y += dy

        rightBottomPoint.x += dx;
        rightBottomPoint.y += dy
    }


    /**
     * Snaps the corners back onto the current baseRect without replacing it.
     */
    fun reset() {
        leftTopPoint.set(baseRect.left, baseRect.top)
        rightTopPoint.set(baseRect.right, baseRect.top)
        leftBottomPoint.set(baseRect.left, baseRect.bottom)
        rightBottomPoint.set(baseRect.right, baseRect.bottom)
    }


    /**
     * Any value outside 1–4 turns later updateSelectControlPoint calls into no-ops.
     */
    fun selectControlPoint(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    /**
     * Each corner coordinate is multiplied about the canvas origin, not about the shape's centre.
     */
    private fun scale(scaleX: Float, scaleY: Float) {
        leftTopPoint.x *= scaleX
        leftTopPoint.y *= scaleY

        rightTopPoint.x *= scaleX
        rightTopPoint.y *= scaleY

        leftBottomPoint.x *= scaleX
        leftBottomPoint.y *= scaleY

        rightBottomPoint.x *= scaleX
        rightBottomPoint.y *= scaleY
    }


    /**
     * Index 0 gives a plain rectangle and 1–4 give the preset distortions; any other index goes
     * through set(rect), which keeps the current distortion. count rises for every index.
     */
    fun set(index: Int, rectF: RectF) {
        when (index) {
            0 -> {
                baseRect.set(rectF)
                reset()
            }
            1 -> {
                baseRect.set(rectF)
                updateLeft()
            }
            2 -> {
                baseRect.set(rectF)
                updateRight()
            }
            3 -> {
                baseRect.set(rectF)
                updateBottom()
            }
            4 -> {
                baseRect.set(rectF)
                updateTop()
            }
            else -> {
                set(rectF)
            }
        }
        count++
    }

    /**
     * The first call only takes the rectangle through the baseRect setter. Later calls move the
     * corners by the centre shift, put the new centre at the origin, scale by the size ratio and
     * shift back. With baseRect (0,0,100,100), lt(10,0) and new rect (0,0,200,200), lt goes to
     * (60,50), then (-40,-50), then (-80,-100), and ends at (20,0).
     */
    fun set(rectF: RectF) {
        if (!isInit) {
            baseRect = rectF
            isInit = true
            return
        }

        val dx = rectF.centerX() - baseRect.centerX()
        val dy = rectF.centerY() - baseRect.centerY()
        offset(dx, dy)

        val dx1 = -rectF.centerX()
        val dy1 = -rectF.centerY()
        offset(dx1, dy1)

        scale(rectF)

        offset(-dx1, -dy1)
        baseRect.set(rectF)
    }

    /**
     * PointF.set and RectF.set copy coordinates, so the two shapes share no point objects
     * afterwards; selectPosition and count are not copied.
     */
    fun set(quadrilateral: Quadrilateral) {
        isInit = quadrilateral.isInit
        leftTopPoint.set(quadrilateral.leftTopPoint)
        rightTopPoint.set(quadrilateral.rightTopPoint)
        leftBottomPoint.set(quadrilateral.leftBottomPoint)
        rightBottomPoint.set(quadrilateral.rightBottomPoint)
        baseRect.set(quadrilateral.baseRect)
    }

    /**
     * Only the four corners are printed; baseRect is left out.
     */
    override fun toString(): String {

        return "lt[${leftTopPoint}] rt[${rightTopPoint}] lb[${leftBottomPoint}] rb[${rightBottomPoint}]"

    }

    /**
     * Moves only the corner stored by selectControlPoint by the drag delta.
     */
    fun updateSelectControlPoint(dx: Float, dy: Float) {
        when (selectPosition) {
            1 -> {
                leftTopPoint.x += dx
                leftTopPoint.y += dy
            }
            2 -> {
                rightTopPoint.x += dx
                rightTopPoint.y += dy
            }
            3 -> {
                leftBottomPoint.x += dx
                leftBottomPoint.y += dy
            }
            4 -> {
                rightBottomPoint.x += dx
                rightBottomPoint.y += dy
            }
        }
    }

    /**
     * Unlike the zoom-less version, the margin here is DimenUtil.dp2px(10) divided by zoom, while
     * radius is still added undivided.
     */
    fun inControlPoint(touchX: Float, touchY: Float, zoom: Float): Int {
        val extra = DimenUtil.dp2px(EditorLib.getContext(), 10) / zoom
        if (leftTopPoint.x - (radius + extra) < touchX && touchX < leftTopPoint.x + radius + extra &&
            leftTopPoint.y - (radius + extra) < touchY && touchY < leftTopPoint.y + radius + extra
        ) {// leftTopPoint
            return 1
        } else if (rightTopPoint.x - (radius + extra) < touchX && touchX < rightTopPoint.x + radius + extra &&
            rightTopPoint.y - (radius + extra) < touchY && touchY < rightTopPoint.y + radius + extra
        ) {// rightTopPoint
            return 2
        } else if (leftBottomPoint.x - (radius + extra) < touchX && touchX < leftBottomPoint.x + radius + extra &&
            leftBottomPoint.y - (radius + extra) < touchY && touchY < leftBottomPoint.y + radius + extra
        ) {// leftBottomPoint
            return 3
        } else if (rightBottomPoint.x - (radius + extra) < touchX && touchX < rightBottomPoint.x + radius + extra &&
            rightBottomPoint.y - (radius + extra) < touchY && touchY < rightBottomPoint.y + radius + extra
        ) {// rightBottomPoint
            return 4
        }
        return 0
    }

    /**
     * This tests the left edge against a limit of dp2px(10) divided by zoom.
     */
    fun inScaleXHandleArea(touchX: Float, touchY: Float, zoom: Float): Boolean {
        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            leftTopPoint.x, leftTopPoint.y,
            leftBottomPoint.x, leftBottomPoint.y,
        )

        return pointToLine <= DimenUtil.dp2px(EditorLib.getContext(), 10) / zoom
    }

    /**
     * This tests the top edge against the same zoom-scaled limit.
     */
    fun inScaleYHandleArea(touchX: Float, touchY: Float, zoom: Float): Boolean {
        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            leftTopPoint.x, leftTopPoint.y,
            rightTopPoint.x, rightTopPoint.y,
        )

        return pointToLine <= DimenUtil.dp2px(EditorLib.getContext(), 10) / zoom
    }

    /**
     * The test line is the right edge moved dp2px(4)/zoom to the right. It reaches dp2px(4)/zoom
     * below rb and space plus dp2px(4)/zoom above rt. The touch must be within dp2px(10)/zoom of
     * it.
     */
    fun inStretchHandleArea(touchX: Float, touchY: Float, zoom: Float): Boolean {
        val space = DimenUtil.dp2px(EditorLib.getContext(), 20) / zoom
        val pointToLine = EditorUtil.pointToLine(
            touchX, touchY,
            rightTopPoint.x + DimenUtil.dp2px(EditorLib.getContext(), 4) / zoom,
            rightTopPoint.y - space - DimenUtil.dp2px(EditorLib.getContext(), 4) / zoom,
            rightBottomPoint.x + DimenUtil.dp2px(EditorLib.getContext(), 4) / zoom,
            rightBottomPoint.y + DimenUtil.dp2px(EditorLib.getContext(), 4) / zoom,
        )

        return pointToLine <= DimenUtil.dp2px(EditorLib.getContext(), 10) / zoom
    }
}
