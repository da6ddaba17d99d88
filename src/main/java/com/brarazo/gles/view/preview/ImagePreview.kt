/*
 * Shows a bitmap scaled to fit and centred in the view, which the user can then zoom and pan.
 * While longPress is set, it draws the copy taken at construction instead. updateLayout derives a
 * fit scale and centring margins from the bitmap and view sizes, and the user's scale and
 * translation stack on top. toTouchX/toX convert between image pixels and view pixels on that
 * basis. Touch events go to the detector bound for currentFun, or else to a default detector built
 * around OnTouchGestureListener. Only the constructor taking a Bitmap initialises the lateinit
 * bitmaps, paints and default detector.
 */
package com.brarazo.gles.view.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sysalor.editor.view.gesture.ITouchDetector
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.common.util.DimenUtil
import com.brarazo.gles.view.preview.gesture.OnTouchGestureListener

class ImagePreview @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    var onSingleTapConfirmedListener: (() -> Unit)? = null

    private lateinit var bitmap: Bitmap
    /**
     * Mutable copy made once at construction. setBitmap and updateBitmap never replace it, so a
     * long press always shows this starting image.
     */
    private lateinit var sourceBitmap: Bitmap

    private lateinit var wheelPaint: Paint
    private lateinit var circlePaint: Paint
    private lateinit var cursorPaint: Paint
    private lateinit var axisPaint: Paint

    private lateinit var defaultTouchDetector: TouchDetector

    var longPress = false
    var scrolling = false

    var currentFun: Fun = Fun.DEFAULT
    var sizeChanged = false
    var canvasWidth = 0F
    var canvasHeight = 0F
    /**
     * Factor that fits the whole bitmap inside the view, before the user's scale is applied.
     */
    private var fitScale = 1f
    /**
     * Fitted image size in view pixels at user scale 1; one side always equals the view's matching
     * side.
     */
    var centerWidth = 0F
        private set
    var centerHeight = 0F
        private set
    /**
     * Offsets that centre the fitted image along the axis it does not fill.
     */
    private var marginX = 0F
    private var marginY = 0F
    /**
     * These limits are enforced only by setScale; assigning scale directly skips them.
     */
    private val minScale = 0.2f
    private val maxScale = 10f
    var scale: Float = 1f
    private val fillPaint = Paint()

    private var translateX: Float = 0F
    private var translateY: Float = 0F

    /**
     * Overriding View's translation accessors makes translationX/Y, including property animations,
     * pan the image inside the view instead of moving the view.
     */
    override fun getTranslationX(): Float = translateX

    override fun setTranslationX(translationX: Float) {
        translateX = translationX
        refresh()
    }

    override fun getTranslationY(): Float = translateY

    override fun setTranslationY(translationY: Float) {
        translateY = translationY
        refresh()
    }

    constructor(context: Context, bitmap: Bitmap) : this(context) {
        this.bitmap = bitmap
        sourceBitmap = bitmap.copy(bitmap.config, true)
        canvasWidth = this.bitmap.width.toFloat()
        canvasHeight = this.bitmap.height.toFloat()
        defaultTouchDetector = TouchDetector(context, OnTouchGestureListener(this)).also {
            it.setIsLongpressEnabled(true)
        }

        DimenUtil.dp2px(context, 45)
        wheelStrokeWidth = DimenUtil.dp2px(context, 15).toFloat()
        wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            isDither = true
            strokeWidth = wheelStrokeWidth
            isFilterBitmap = true
        }
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            setShadowLayer(1f, 0f, 0f, 0x50000000)
            isDither = true
            strokeWidth = 2f
            style = Paint.Style.STROKE
            isFilterBitmap = true
        }
        cursorPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = Color.BLACK
            strokeWidth = 2f
            textSize = 40f
        }
        axisPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = Color.parseColor("#9900B5FF")
            strokeWidth = 2f
        }
    }

    /**
     * Example: a 2000x1000 bitmap in a 1000x1000 view gives fitScale 0.5, centerWidth 1000,
     * centerHeight 500, marginY 250, so at scale 1 allTranY is 250.
     */
    val allScale get() = fitScale * scale
    val allTranX get() = marginX + translateX
    val allTranY get() = marginY + translateY

    fun drawContent(canvas: Canvas) {
        // Translating then scaling maps image pixel (x, y) to (allScale*x + allTranX, allScale*y +
        // allTranY), which is exactly toTouchX/toTouchY. Layout is recomputed on every frame from
        // whichever bitmap is drawn.
        val saveCount = canvas.save()
        if (longPress) {
            canvasWidth = sourceBitmap.width.toFloat()
            canvasHeight = sourceBitmap.height.toFloat()
            updateLayout()
            canvas.translate(allTranX, allTranY)
            canvas.scale(allScale, allScale)
            canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
        } else {
            canvasWidth = bitmap.width.toFloat()
            canvasHeight = bitmap.height.toFloat()
            updateLayout()
            canvas.translate(allTranX, allTranY)
            canvas.scale(allScale, allScale)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * 更新Preview的大小(不更新图片的)
     */
    fun updateLayout() {
        // Compares width and height ratios so that the tighter dimension decides the fit and the
        // image is never cropped.
        if (!bitmap.isRecycled) {
            if (canvasWidth * 1f / width > 1f * canvasHeight / height) {
                fitScale = 1f / (canvasWidth * 1f / width)
                centerWidth = width.toFloat()
                centerHeight = canvasHeight * fitScale
            } else {
                fitScale = 1f / (1f * canvasHeight / height)
                centerWidth = canvasWidth * fitScale
                centerHeight = height.toFloat()
            }
            marginX = (width - centerWidth) / 2
            marginY = (height - centerHeight) / 2
        }
        fillPaint.apply {
            style = Paint.Style.FILL
            color = Color.WHITE
            isDither = true
            isAntiAlias = true
        }
        // Every call, including the one in each drawContent, resets touchX/touchY to the view
        // centre.
        touchX = width.toFloat() / 2
        touchY = height.toFloat() / 2

    }

    /**
     * A later binding for the same Fun replaces the earlier one.
     */
    fun bindTouchDetector(currentFun: Fun, detector: ITouchDetector) {
        touchDetectors[currentFun] = detector
    }

    fun center() {
        touchX = width.toFloat() / 2
        touchY = height.toFloat() / 2
    }

    fun clear() {
        sourceBitmap.recycle()
        bitmap.recycle()
    }

    fun getBitmap(): Bitmap {
        return bitmap
    }

    /**
     * x and y are image-pixel coordinates, with edges inclusive; a recycled bitmap always counts
     * as outside.
     */
    fun inDrawable(x: Float, y: Float) = if (bitmap.isRecycled) false
    else {
        !(x < 0 || y < 0 || x > bitmap.width || y > bitmap.height)
    }

    override fun onDraw(canvas: Canvas?) {
        // Any exception during drawing is swallowed, including drawing after clear() has recycled
        // the bitmaps.
        try {
            canvas?.run(::drawContent)
        } catch (e: java.lang.Exception) {
            /*ignore*/
        }
    }

    fun onSingleTapConfirmed() {
        onSingleTapConfirmedListener?.invoke()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!sizeChanged)
            sizeChanged = true
        updateLayout()
    }

    /**
     * The detector bound for currentFun wins; defaultTouchDetector handles the event otherwise.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        return (touchDetectors[currentFun]
                ?: defaultTouchDetector).onTouchEvent(event)
    }

    /**
     * invalidate is used on the main thread, and postInvalidate from any other thread.
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.invalidate()
        } else {
            this.postInvalidate()
        }
    }

    /**
     * 指定点围绕另一个点旋转指定角度
     *
     * @param coords  存放结果的点对象
     * @param angle   旋转的角度
     * @param x       坐标点x
     * @param y       坐标点y
     * @param centerX 中心点x
     * @param centerY 中心点y
     * @return the rotated point
     */
    fun rotatePoint(coords: PointF, angle: Float, x: Float, y: Float, centerX: Float, centerY: Float): PointF {
        // Angle is in degrees; multiples of 360 copy the point unchanged. Example: rotating (1, 0)
        // by 90 about (0, 0) gives roughly (0, 1).
        if (angle % 360 == 0f) {
            coords.x = x
            coords.y = y
        } else {
            coords.x = ((x - centerX) * Math.cos((angle * Math.PI / 180f).toFloat().toDouble()) - (y - centerY) * Math.sin((angle * Math.PI / 180f).toFloat().toDouble()) + centerX).toFloat()
            coords.y = ((x - centerX) * Math.sin((angle * Math.PI / 180f).toFloat().toDouble()) + (y - centerY) * Math.cos((angle * Math.PI / 180f).toFloat().toDouble()) + centerY).toFloat()
        }
        return coords
    }

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        canvasWidth = this.bitmap.width.toFloat()
        canvasHeight = this.bitmap.height.toFloat()
        updateLayout()
        refresh()
    }

    /**
     * Keeps image point (x, y) fixed on screen while zooming. It records that point's screen
     * position, changes scale, then solves for the translation that puts it back. Example with
     * fitScale 1, no margins, no pan, scale going from 1 to 2 and x = 100: x0 = 100, translateX =
     * -200 + 100 = -100, and toTouchX(100) = 200 - 100 = 100.
     */
    fun setScale(s: Float, x: Float, y: Float) {
        val scale = when {
            s < minScale -> minScale
            s > maxScale -> maxScale
            else -> s
        }
        val x0 = toTouchX(x)
        val y0 = toTouchY(y)
        this.scale = scale
        translateX = toTransX(x0, x)
        translateY = toTransY(y0, y)
        refresh()
    }

    fun setTranslation(x: Float, y: Float) {
        this.translateX = x
        this.translateY = y
        refresh()
    }

    fun toTouchX(x: Float) = allScale * x + allTranX
    fun toTouchY(y: Float) = allScale * y + allTranY
    /**
     * Solves toTouchX(xImg) == xTouch for translateX under the current allScale.
     */
    fun toTransX(xTouch: Float, xImg: Float) = -xImg * allScale + xTouch - marginX
    fun toTransY(yTouch: Float, yImg: Float) = -yImg * allScale + yTouch - marginY
    /**
     * Inverse of toTouchX/toTouchY: turns view coordinates back into image pixels.
     */
    fun toX(xTouch: Float) = (xTouch - allTranX) / allScale
    fun toY(yTouch: Float) = (yTouch - allTranY) / allScale

    /**
     * Unlike setBitmap, this does not recompute layout here; the next drawContent does.
     */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        refresh()
    }

    /**
     * Screen rectangle of the image: the top-left is image origin (0, 0) mapped to the view, and
     * the size is canvasWidth*fitScale*scale. The zero-degree rotation leaves the point unchanged.
     * The same RectF instance is returned on every call.
     */
    val bound: RectF
        get() {
            val sw = centerWidth * scale
            val sh = centerHeight * scale
            topLeft.apply {
                x = toTouchX(0f)
                y = toTouchY(0f)
            }
            rotatePoint(topLeft, 0f, topLeft.x, topLeft.y, (width / 2).toFloat(), (height / 2).toFloat())
            val tx = topLeft.x
            val ty = topLeft.y
            boundRect.set(tx, ty, tx + sw, ty + sh)
            return boundRect
        }

    private val boundRect = RectF()
    private val topLeft = PointF()

    enum class Fun {
        DEFAULT
    }

    private val touchDetectors = hashMapOf<Fun, ITouchDetector>()
    var wheelStrokeWidth = 0f

    var touchX = 0F
    var touchY = 0F

}
