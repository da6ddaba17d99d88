/*
 * Draws an HSV colour picker and reports the colour picked by touch. A square shades the current
 * hue, running from white to the pure hue across and darkening to black downward. A hue bar sits
 * below it, and a magnified swatch floats above whichever pointer is being dragged. Touches update
 * hue, saturation and brightnessOffset, then onDraw renders from those three fields. Each touch
 * and setColor turns them into an ARGB colour with value 1 - brightnessOffset and passes it to the
 * listeners. onMeasure must lay out the rectangles before touches or drawing give meaningful
 * positions.
 */
package com.sysalor.common.view.colorpicker

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sysalor.common.util.DimenUtil

/**
 * The two gesture flags and animatedAlpha are shared between onTouchEvent and onDraw. Touch sets
 * them and onDraw reads them to decide whether, and how far out, to draw the magnifier.
 */
class ColorPickerView : View {

    /**
     * A square whose side comes only from the width. With viewWidth 1000 it spans 50..950 on both
     * axes, whatever the height.
     */
    private val satValRect = RectF()
    private val pointerPaint = Paint()
    private val selectedColorPaint = Paint()
    private val satValPaint = Paint()
    private val hueRect = RectF()
    /**
     * Its top and bottom are fixed in onMeasure. onDraw only moves its left and right edges to
     * follow huePointerX.
     */
    private val huePointerRect = RectF()
    private val huePaint = Paint()
    private val huePointerPaint = Paint()
    private val pointerFillPaint = Paint()
    private val pointerStrokePaint = Paint()

    //色调
    private var hue = 0f

    //饱和度
    private var saturation = 0f

    //需要正向，即 1 - |value|
    private var brightnessOffset = 0f

    //色相条高度
    private val hueBarHeight = 25f

    /**
     * Built once, at the first onDraw, from the satValRect of that moment. Later draws reuse it.
     */
    private var valueShader: Shader? = null
    /**
     * Rebuilt on every draw, because its end colour is the current hue.
     */
    private var saturationShader: Shader? = null
    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f

    /**
     * Receives the ARGB colour on every handled touch event and on setColor.
     */
    var onColorChangedListener: ((Int) -> Unit)? = null

    /**
     * @param action
     * type int，
     * ACTION_DOWN
     * ACTION_UP
     * ACTION_MOVE
     * @param color 颜色值
     */
    var onActionColorChangedListener: ((Int, Int) -> Unit)? = null

    /**
     * Built once, at the first draw, from hueColors spread across hueRect.
     */
    private var hueShader: Shader? = null

    //色相条指示器 宽度
    private val pointerWidth = 10f

    //色相条指示器 高度
    private val pointerBoxHeight = 60f

    //放大指示器上移距离
    private val pointerRadius = 120f


    /**
     * The x of the hue pointer in view pixels. hueAt, hueToPointerX and onMeasure set it, and
     * onDraw reads it.
     */
    private var huePointerX = 0F

    //是否移动摇杆
    private var movingSatValPointer = false

    //是否移动色相条指示器
    private var movingHuePointer = false

    // Posted on ACTION_UP; the next ACTION_DOWN takes it back and runs it at once, so it cannot
    // end a new drag.
    private val clearMovingFlags = Runnable {
        movingSatValPointer = false
        movingHuePointer = false
    }

    //指示器动画进度 0-100
    private var animatedAlpha = 0

    // 是否处于动画过程中
    private var isAnimating = false

    /**
     * Index 0 holds hue 360 and index 360 holds hue 0, so the bar runs from red on the left, down
     * through the hues, back to red on the right.
     */
    private var hueColors = intArrayOf()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        satValPaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
        }

        pointerPaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
            it.style = Paint.Style.STROKE
            it.strokeWidth = 4f
            it.alpha = 50
            it.color = Color.GRAY
        }

        selectedColorPaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
            it.style = Paint.Style.FILL
        }

        huePaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
        }

        huePointerPaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
            it.style = Paint.Style.FILL
            it.color = Color.WHITE
        }

        pointerStrokePaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.style = Paint.Style.STROKE
            it.strokeWidth = 8f
            it.alpha = 128
        }

        pointerFillPaint.also {
            it.isAntiAlias = true
            it.isDither = true
            it.isFilterBitmap = true
            it.style = Paint.Style.FILL
        }

        // 色相从 360 递减到 0
        val colors = IntArray(361)
        // count is decremented before use, so with 361 entries the hues run from 360 down to 0.
        var count = colors.size
        for (i in colors.indices) {
            count--
            colors[i] = Color.HSVToColor(floatArrayOf(count.toFloat(), 1f, 1f))
        }
        hueColors = colors
    }

    /**
     * Maps a touch x on the bar to a hue and moves huePointerX as a side effect. Positions left of
     * the bar clamp to hue 360, and positions right of it clamp to 0.
     */
    private fun hueAt(x: Float): Float {
        var hue = 0f
        if (x <= hueRect.left) {
            huePointerX = hueRect.left
        }
        if (x >= hueRect.right) {
            huePointerX = hueRect.right
            hue = 360f
        }
        // With left 70 and width 860, x 285 is 25% across, so the bar fraction is 90 and the
        // method returns 270. This matches the reversed hueColors.
        if (x > hueRect.left && x < hueRect.right) {
            hue = (x - hueRect.left) / hueRect.width() * 360f
            huePointerX = x
        }
        return (360 - hue)
    }

    /**
     * The pointer's x for a hue, the inverse of hueAt. For hue 90 the pointer sits 75% across the
     * bar.
     */
    private fun hueToPointerX(hue: Float): Float = (hueRect.width() * (360 - hue)) / 360 + hueRect.left

    /**
     * Lets the colour setters and the animator redraw from any thread.
     */
    private fun invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * Drives animatedAlpha from 0 to 100 or back over 300 ms. onDraw scales the magnifier's offset
     * and radius by it.
     */
    private fun animateAlpha(from: Int, to: Int) {
        val animator = ValueAnimator.ofInt(from, to)
        animator.duration = 300
        animator.addUpdateListener { animation ->
            animatedAlpha = animation.animatedValue as Int
            isAnimating = animatedAlpha != to
            invalidateView()
        }
        animator.start()
    }

    /**
     * Draws in a fixed order: the saturation/value square, its ring pointer, the optional
     * magnifier, the hue bar, its pointer box, then the optional hue magnifier.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            val rect = satValRect

            if (valueShader == null) {
                valueShader = LinearGradient(
                    rect.left, rect.top, rect.left, rect.bottom,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP
                )
            }

            val rgb = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
            saturationShader = LinearGradient(
                rect.left, rect.top, rect.right, rect.top,
                Color.WHITE, rgb, Shader.TileMode.CLAMP
            )
            // Multiplying the vertical white-to-black gradient by the horizontal white-to-hue
            // gradient gives white top-left, the pure hue top-right and black along the bottom.
            val multiply = ComposeShader(valueShader!!, saturationShader!!, PorterDuff.Mode.MULTIPLY)

            val paint = satValPaint
            paint.shader = multiply

            canvas.drawRoundRect(rect, 30f, 30f, satValPaint)

            // Saturation sets x and brightnessOffset sets y, so the top of the square is full
            // brightness.
            val pointer = satValPointerPosition(saturation, brightnessOffset, satValRect)
            pointerPaint.strokeWidth = 4f
            pointerPaint.alpha = 80
            canvas.drawCircle(pointer.x, pointer.y, 25f, pointerPaint)

            // At animatedAlpha 100 the swatch sits 150 px above the pointer with a 21 dp radius.
            // It shrinks into the pointer as the fade-out runs.
            if (movingSatValPointer) {
                val selectedColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))
                selectedColorPaint.color = selectedColor
                canvas.drawCircle(
                    pointer.x,
                    pointer.y - animatedAlpha / 100f * (pointerRadius + 30f),
                    animatedAlpha / 100f * DimenUtil.dp2px(context, 21),
                    selectedColorPaint
                )
                pointerPaint.strokeWidth = 8f
                pointerPaint.alpha = 80
                canvas.drawCircle(
                    pointer.x,
                    pointer.y - animatedAlpha / 100f * (pointerRadius + 30f),
                    animatedAlpha / 100f * DimenUtil.dp2px(context, 21),
                    pointerPaint
                )
            }

            val huheRectTemp = hueRect
            if (hueShader == null) {
                hueShader = LinearGradient(
                    huheRectTemp.left,
                    0f,
                    huheRectTemp.right,
                    0f,
                    hueColors,
                    null,
                    Shader.TileMode.CLAMP
                )
            }

            huePaint.shader = hueShader
            canvas.drawRect(huheRectTemp, huePaint)
            // Only x changes here. The top and bottom stay as onMeasure set them.
            huePointerRect.set(
                huePointerX - pointerWidth / 2f,
                huePointerRect.top,
                huePointerX + pointerWidth / 2f,
                huePointerRect.bottom
            )
            canvas.drawRect(huePointerRect, huePointerPaint)

            // The hue magnifier rises 120 px at full animation. A 20 dp fill is drawn under a 21
            // dp half-transparent ring of the same pure hue.
            if (movingHuePointer) {
                val pointer = huePointer()
                val selectedColor = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
                pointerFillPaint.color = selectedColor
                pointerStrokePaint.color = selectedColor
                pointerStrokePaint.alpha = 80
                canvas.drawCircle(
                    pointer.x,
                    pointer.y - animatedAlpha / 100f * (pointerRadius),
                    animatedAlpha / 100f * DimenUtil.dp2px(context, 20),
                    pointerFillPaint
                )
                canvas.drawCircle(
                    pointer.x,
                    pointer.y - animatedAlpha / 100f * (pointerRadius),
                    animatedAlpha / 100f * DimenUtil.dp2px(context, 21),
                    pointerStrokePaint
                )
            }
        }

    }

    private fun huePointer(): PointF {
        return PointF(huePointerX, huePointerRect.top)
    }

    /**
     * Inverse of the touch mapping. Saturation 0.5 and offset 0.25 in a 900 px square starting at
     * 50 give the point (500, 275).
     */
    private fun satValPointerPosition(
        saturation: Float,
        brightnessOffset: Float,
        rect: RectF
    ): PointF {
        val height = rect.height()
        val width = rect.width()
        return PointF(
            (saturation * width + rect.left),
            (brightnessOffset * height + rect.top)
        )
    }

    /**
     * Recomputes all geometry from the measured spec sizes. Rectangles are set here and not in
     * onSizeChanged, so they follow every measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        satValRect.set(
            viewWidth * 0.05f,
            viewWidth * 0.05f,
            viewWidth * 0.95f,
            viewWidth * 0.95f
        )

        // The bar starts at 95% of the height and is hueBarHeight pixels tall, so it needs the
        // view's height to leave room below it.
        hueRect.set(
            viewWidth * 0.07f,
            viewHeight * 0.95f,
            viewWidth * 0.93f,
            viewHeight * 0.95f + hueBarHeight
        )
        huePointerX = hueToPointerX(hue)

        // The pointer box is 60 px tall and centred on the 25 px bar, so it sticks out 17.5 px
        // above and below.
        huePointerRect.set(
            huePointerX - pointerWidth / 2f,
            hueRect.top - (pointerBoxHeight - hueBarHeight) / 2f,
            huePointerX + pointerWidth / 2f,
            hueRect.bottom + (pointerBoxHeight - hueBarHeight) / 2f
        )
    }


    /**
     * Returning false on ACTION_DOWN means the rest of that gesture is not delivered here. Every
     * other path returns true.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // Stops a scrolling parent from taking over the drag while the picker handles it.
            parent.requestDisallowInterceptTouchEvent(true)
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    removeCallbacks(clearMovingFlags)
                    clearMovingFlags.run()
                    // The hue bar's hit area is padded 40 px on every side and is tested first. A
                    // touch in the overlap with the square therefore moves the hue.
                    if (x >= hueRect.left - 40f && x <= hueRect.right + 40f && y >= hueRect.top - 40f && y <= hueRect.bottom + 40f) {
                        hue = hueAt(event.x)
                        movingHuePointer = true
                    } else if (satValRect.contains(x, y)) {
                        movingSatValPointer = true

                        saturation =
                            (x - satValRect.left) / (satValRect.right - satValRect.left)
                        brightnessOffset =
                            (y - satValRect.top) / (satValRect.bottom - satValRect.top)
                    } else {
                        // Touches outside both areas give the gesture back to the parent.
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    // The full ARGB colour is reported even when only the hue changed, using the
                    // saturation and brightness already held.
                    animateAlpha(0, 100)
                    val selectedColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))
                    onColorChangedListener?.invoke(selectedColor)
                    onActionColorChangedListener?.invoke(MotionEvent.ACTION_DOWN, selectedColor)
                }
                // Moves are applied only to the target chosen on ACTION_DOWN. The pointer keeps
                // tracking even when the finger leaves that area.
                MotionEvent.ACTION_MOVE -> {
                    if (movingHuePointer) {
                        hue = hueAt(event.x)
                    } else if (movingSatValPointer) {
                        // Clamping keeps saturation and brightnessOffset within 0..1. A finger 100
                        // px past the right edge still gives saturation 1.
                        var finalX = x

                        if (finalX < satValRect.left) {
                            finalX = satValRect.left
                        }
                        if (finalX > satValRect.right) {
                            finalX = satValRect.right
                        }

                        var finalY = y
                        if (finalY < satValRect.top) {
                            finalY = satValRect.top
                        }
                        if (finalY > satValRect.bottom) {
                            finalY = satValRect.bottom
                        }

                        saturation =
                            (finalX - satValRect.left) / (satValRect.right - satValRect.left)

                        brightnessOffset =
                            (finalY - satValRect.top) / (satValRect.bottom - satValRect.top)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    val selectedColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))
                    onColorChangedListener?.invoke(selectedColor)
                    onActionColorChangedListener?.invoke(MotionEvent.ACTION_MOVE, selectedColor)
                }
                // A cancelled gesture is also reported with ACTION_UP.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    animateAlpha(100, 0)
                    // The flags clear after the same 300 ms the fade-out takes, so onDraw keeps
                    // drawing the magnifier while it shrinks.
                    postDelayed(clearMovingFlags, 300)

                    val selectedColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))
                    onColorChangedListener?.invoke(selectedColor)
                    onActionColorChangedListener?.invoke(MotionEvent.ACTION_UP, selectedColor)
                }
            }
            invalidateView()
        }
        return true
    }

    /**
     * Notifies both listeners, the action one with ACTION_UP. onMeasure places the hue pointer
     * from hue again, so a colour set before the view is measured shows right too.
     */
    fun setColor(color: Int) {
        // The colour is split into HSV. Brightness is stored as its complement, so value 0.8 gives
        // brightnessOffset 0.2 and puts the pointer 20% down the square.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hue = hsv[0]

        val h = hue
        saturation = hsv[1]
        val v = hsv[2]
        brightnessOffset = 1 - v

        huePointerX = hueToPointerX(h)

        // Tints the square's ring pointer with the new colour.
        pointerPaint.color = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))

        onColorChangedListener?.invoke(Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset)))
        onActionColorChangedListener?.invoke(
            MotionEvent.ACTION_UP,
            Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))
        )
        invalidateView()
    }

    /**
     * Does the same as setColor, including tinting the ring pointer, but notifies neither
     * listener. Calling it from inside a listener therefore causes no further callback.
     */
    fun updateColor(color: Int) {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hue = hsv[0]

        val h = hue
        saturation = hsv[1]
        val v = hsv[2]
        brightnessOffset = 1 - v

        huePointerX = hueToPointerX(h)

        pointerPaint.color = Color.HSVToColor(floatArrayOf(hue, saturation, 1 - brightnessOffset))

        invalidateView()
    }
}
