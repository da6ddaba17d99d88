/*
 * A horizontal seek bar drawn entirely on a Canvas: a background track, an optional fill between
 * the zero point and the thumb, the thumb, and during a drag a bubble with the integer progress.
 * thumbRatio is the fraction of the track where progress zero sits, and progress maps to the
 * thumb's x position thumbCenter relative to getCenter(). onMeasure derives trackWidth and origin
 * from the measured size and then reapplies the progress through setProgress, so thumbCenter only
 * matches the layout after a measure pass. Drags move thumbCenter directly, compute mProgress back
 * from it and report changes to OnSeekBarChangeListener.
 */
package com.sysalor.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sysalor.common.R
import com.sysalor.common.util.AppUtil
import androidx.core.content.ContextCompat
import timber.log.Timber

@SuppressLint("Recycle", "CustomViewStyleable")
class GreatSeekBar : View {

    /**
     * True while a drag is in progress, from an accepted ACTION_DOWN until ACTION_UP or
     * ACTION_CANCEL.
     */
    var touching = false
    private var lastTouchX = 0f//拖动上一次坐标
    private var seekBarListener: OnSeekBarChangeListener? = null
    /**
     * Holds the value after setProgress has clamped it.
     */
    private var lastProgress = 0f//当前进度
    private var mProgress = 0f//当前进度

    /** The current progress; assigning it works as setProgress(Float). */
    @get:JvmName("progressValue")
    @set:JvmName("setProgressValue")
    var progress: Float
        get() = mProgress
        set(value) = setProgress(value)
    private var dragState = STATE_NORMAL
    /**
     * X coordinate of the thumb's centre in view pixels; the starting value applies only until
     * setProgress or a drag recomputes it.
     */
    private var thumbCenter = if (AppUtil.isRtl) 100f else 0f
    /**
     * Fraction of trackWidth where progress zero lies, measured from origin.x.
     */
    private var thumbRatio = if (AppUtil.isRtl) 1f else 0f
    /**
     * Top-left corner of the track in view coordinates, set in onMeasure.
     */
    private var origin = PointF()//原点
    private var autoMeasure = true
    private val textPaint = Paint()
    private var showText = false
    private var maxProgress=100f

    //样式
    private var topMargin = 20
    private var trackWidth = 0f
    /**
     * Keeps the width from the attributes, so it can be restored in onMeasure when autoMeasure is
     * off.
     */
    private var baseTrackWidth = 0f
    private var trackHeight = 0f
    private var thumbWidth = 0f
    private var thumbHeight = 0f
    private var textWidth = 0f
    private var textHeight = 0f
    private var thumbDrawable: Drawable? = null//滑块
    private var defaultBackDrawable: Drawable? = null//主背景
    private var slideBackDrawable: Drawable? = null//进度背景
    private var textBackDrawable: Drawable? = null//进度值背景

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // If any attribute read throws, the remaining fields keep their initial values and the
        // array is not recycled.
        try {
            val array = context.obtainStyledAttributes(attrs, R.styleable.GreatSeekBar)
            autoMeasure = array.getBoolean(R.styleable.GreatSeekBar_great_auto_measure, true)//自定宽度
            textPaint.color = array.getColor(R.styleable.GreatSeekBar_great_text_color, Color.BLACK)
            textPaint.textSize = array.getDimension(R.styleable.GreatSeekBar_great_text_size, 30f)
            thumbRatio = array.getFloat(R.styleable.GreatSeekBar_great_thumb_position_ratio, if (AppUtil.isRtl) 1f else 0f)
            // In RTL an explicit ratio of 0 becomes 1, which puts zero at the right end of the
            // track.
            if(AppUtil.isRtl&&thumbRatio==0f){
                thumbRatio=1f
            }
            showText = array.getBoolean(R.styleable.GreatSeekBar_great_show_text, false)
            trackWidth = array.getDimension(R.styleable.GreatSeekBar_great_default_back_width, 450f)
            baseTrackWidth = trackWidth
            trackHeight = array.getDimension(R.styleable.GreatSeekBar_great_default_back_height, 15f)
            thumbWidth = array.getDimension(R.styleable.GreatSeekBar_great_thumb_width, 30f)
            thumbHeight = array.getDimension(R.styleable.GreatSeekBar_great_thumb_height, 30f)
            textWidth = array.getDimension(R.styleable.GreatSeekBar_great_text_width, 60f)
            textHeight = array.getDimension(R.styleable.GreatSeekBar_great_text_height, 35f)
            thumbDrawable = ContextCompat.getDrawable(context, array.getResourceId(R.styleable.GreatSeekBar_great_thumb, R.drawable.common_shape_rect_skbar_thumb))
            defaultBackDrawable = ContextCompat.getDrawable(context, array.getResourceId(R.styleable.GreatSeekBar_great_default_back, R.drawable.common_shape_rect_skbar_default_back))
            // The progress fill has no default drawable; when it is null, no fill is drawn.
            val slidBackResId = array.getResourceId(R.styleable.GreatSeekBar_great_slide_back, 0)
            if (slidBackResId != 0)
                slideBackDrawable = ContextCompat.getDrawable(context, slidBackResId)
            val textBackResId = array.getResourceId(R.styleable.GreatSeekBar_great_text_back, R.drawable.common_shape_rect_skbar_text_back)
            maxProgress=array.getFloat(R.styleable.GreatSeekBar_great_max, 100f)
            textBackDrawable = ContextCompat.getDrawable(context, textBackResId)
            array.recycle()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * X of the zero point; for example, origin.x 15, trackWidth 420 and ratio 0.5 give 225.
     */
    private fun getCenter(): Float = origin.x + trackWidth * thumbRatio

    private fun drawSeekBar(canvas: Canvas) {

        //绘制主轨道
        defaultBackDrawable?.run {
            setBounds(origin.x.toInt(), origin.y.toInt(), (origin.x.toInt() + trackWidth).toInt(), (origin.y.toInt() + trackHeight).toInt())
            draw(canvas)
        }

        //绘制进度
        slideBackDrawable?.run {
            val orthCenter = getCenter()
            when {
                // The fill spans the gap between the thumb and the zero point, so its left edge is
                // whichever of the two is smaller.
                thumbCenter - orthCenter < 0 -> {//向左滑动
                    // In RTL with zero at an edge, the fill instead runs from the thumb to the
                    // right end of the track.
                    if (isRtl() && isThumbAtEdge()) {
                        setBounds(thumbCenter.toInt(), origin.y.toInt(), trackWidth.toInt() + origin.x.toInt(), (origin.y.toInt() + trackHeight).toInt())
                    } else {
                        setBounds(thumbCenter.toInt(), origin.y.toInt(), orthCenter.toInt(), (origin.y.toInt() + trackHeight).toInt())
                    }
                    draw(canvas)
                }
                else -> {//向右滑动
                    if (isRtl() && isThumbAtEdge()) {
                        setBounds(thumbCenter.toInt(), origin.y.toInt(), trackWidth.toInt() + origin.x.toInt(), (origin.y.toInt() + trackHeight).toInt())
                    } else {
                        setBounds(orthCenter.toInt(), origin.y.toInt(), thumbCenter.toInt(), (origin.y.toInt() + trackHeight).toInt())
                    }
                    draw(canvas)
                }
            }
        }

        //绘制滑块
        thumbDrawable?.run {
            val thumbLeft = (thumbCenter - thumbWidth / 2).toInt()
            // With text shown, the thumb sits below the bubble area; otherwise it starts at the
            // top padding.
            val bordetTop = if (showText) {
                (topMargin + textHeight + paddingTop).toInt()
            } else {
                paddingTop
            }
            setBounds(thumbLeft, bordetTop, (thumbLeft + thumbWidth).toInt(), (bordetTop + thumbHeight).toInt())
            draw(canvas)
        }

        //绘制当前值
        if (dragState == STATE_DRAG && showText) {
            textBackDrawable?.run {
                val textLeft = (thumbCenter - this@GreatSeekBar.textWidth / 2).toInt()
                val textBottom = (0 + textHeight).toInt()
                setBounds(textLeft, 0, (this@GreatSeekBar.textWidth + textLeft).toInt(), textBottom)
                draw(canvas)
                // The bubble shows the truncated integer of mProgress.
                val text = mProgress.toInt().toString()
                val textWidth = textPaint.measureText(text)
                val fontMetrics = textPaint.fontMetrics

                // The text is centred horizontally in the bubble, and its baseline comes from the
                // font metrics so the glyph box is centred vertically within textHeight.
                canvas.drawText(text, (this@GreatSeekBar.textWidth - textWidth) / 2 + textLeft, ((textBottom - 0) / 2f - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top), textPaint)
            }
        }
    }

    private fun isRtl() = AppUtil.isRtl

    private fun isThumbAtEdge(): Boolean = thumbRatio == 0f || thumbRatio == 1f

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Stops parents such as scroll containers from intercepting the gesture, so horizontal
        // drags reach this view.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }

    /**
     * The progress property's accessors get other JVM names, so this getter and setProgress(Float)
     * can exist alongside it.
     */
    fun getProgress(): Float = mProgress

    /**
     * Any drawing exception is printed and swallowed, so a frame is simply left incomplete.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.run {
            try {
                drawSeekBar(this)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Example: measuredWidth 500, thumbWidth 30, no text and no padding give trackWidth 470 and
     * origin.x 15. The track is inset by half a thumb on each side, so the thumb can reach either
     * end without being clipped.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (autoMeasure) {
            var max = 0f
            max = if (showText) {
                Math.max(textWidth, thumbWidth)
            } else {
                thumbWidth
            }
            trackWidth = measuredWidth.toFloat() - max
        } else {
            trackWidth = baseTrackWidth
        }
        // Horizontal padding is taken off after the auto or base width has been chosen.
        trackWidth -= paddingStart + paddingEnd

        var textRes = 0f
        textRes = if (showText) {
            // Content height is the bubble row plus the thumb; for example, 20 + 35 + 30 gives 85
            // before the vertical padding is added.
            topMargin + textHeight + thumbHeight + paddingTop
        } else {
            thumbHeight + paddingTop
        }
        textRes += paddingBottom
        // The track is centred horizontally in the padded area and vertically on the thumb; for
        // example, (30 − 15) / 2 puts it 7.5 px below the thumb's top.
        origin.set((measuredWidth - paddingLeft - paddingRight - trackWidth) / 2 + paddingLeft, if (showText) {
            (thumbHeight - trackHeight) / 2 + textHeight + topMargin + paddingTop
        } else {
            (thumbHeight - trackHeight) / 2 + paddingTop
        })

        val clampedProgress = if (isThumbAtEdge()) Math.max(Math.min(getProgress(), maxProgress), -maxProgress) else Math.max(Math.min(getProgress(), maxProgress), 0f)

        val formThumbCenter=getCenter()

        thumbCenter =
                if (clampedProgress>0){//x+（100）
                    if (isRtl()) {
                        formThumbCenter-((thumbRatio*trackWidth*trackWidth)/100f*clampedProgress)
                    }else{
                        formThumbCenter+(((1f-thumbRatio)*trackWidth)/100f*clampedProgress)
                    }
                }else{
                    if (isRtl()) {//x+（-100）
                        formThumbCenter+((trackWidth*thumbRatio)/100f*clampedProgress)
                    }else{//x-（-100）
                        formThumbCenter-((trackWidth*thumbRatio)/100f*clampedProgress)
                    }
                }

        // This clamps mProgress again for the current ratio, recomputes thumbCenter from the new
        // trackWidth and origin, and notifies the listener with fromUser false.
        setProgress(mProgress)
        // The width keeps the measured value, and the height becomes the computed content height.
        setMeasuredDimension(measuredWidth, textRes.toInt())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            // Lets the thumb centre go up to half a pixel before origin.x.
            val toleranceDistance = 0.5f
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = x
                    // A drag starts only when the press lands inside the view's vertical bounds;
                    // any other press falls through to super.onTouchEvent.
                    if (y > 0 && y < height) {
                        touching = true
                        seekBarListener?.onStartTrackingTouch(this@GreatSeekBar)
                        dragState = STATE_DRAG
                        refresh()
                        return true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touching = false
                    dragState = STATE_NORMAL
                    seekBarListener?.onStopTrackingTouch(this@GreatSeekBar)
                    refresh()
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // A move without an accepted press is not consumed.
                    if (dragState == STATE_NORMAL) {
                        touching = false
                        return false
                    }
                    val formThumbCenter = getCenter()
                    //计算出当前拖动的距离
                    val distance = x - lastTouchX
                    //是否成功了拖动
                    var isSuccessfulMove = true
                    //计算偏移量
                    val approachThumbCenter = thumbCenter + distance
                    // A step that would push the thumb past the track end, or more than the
                    // tolerance before its start, is dropped. lastTouchX is still updated, so the
                    // next step is measured from the new finger position.
                    if (approachThumbCenter > origin.x + trackWidth || approachThumbCenter < origin.x - toleranceDistance) {//偏移范围误差
                        isSuccessfulMove = false
                    }
                    thumbCenter += if (isSuccessfulMove) distance else 0f
                    //重新记录坐标
                    lastTouchX = x
                    // The pixel offset from the zero point is divided by the track length on that
                    // side; for example, trackWidth 400, ratio 0.5 and pix 100 give 100 / 200 ×
                    // 100 = 50.
                    val pix = thumbCenter.toInt() - formThumbCenter.toInt()

                    val formProgress=mProgress.toInt()

                    mProgress =
                            when {
                                pix > 0 -> {
                                    (pix / ((1f - thumbRatio) * trackWidth) * maxProgress)
                                }
                                pix < 0 -> {
                                    val value= pix / (trackWidth * thumbRatio) * maxProgress
                                    // With ratio 0 the divisor is zero, so any negative offset
                                    // gives an infinite value, which is replaced by 0.
                                    if (value.isInfinite()) 0f else value
                                }
                                else -> {
                                    0f
                                }
                            }
                    touching = true

                    // Adding 0.5 away from zero makes the later toInt round rather than truncate;
                    // for example, 49.6 becomes 50.1 and reports 50.
                    if(mProgress>0)
                        mProgress+=0.5f

                    if(mProgress<0)
                        mProgress-=0.5f

                    // In RTL the sign is flipped, so dragging left increases the value.
                    if(isRtl())
                        mProgress=-mProgress

                    // With zero at an edge the value stays within 0..max; otherwise it stays
                    // within −max..max.
                    mProgress = if (isThumbAtEdge()) Math.max(0f, Math.min(maxProgress, mProgress)) else Math.max(-maxProgress, Math.min(maxProgress, mProgress))

                    // The listener is called only when the integer value changes, and fromUser is
                    // true.
                    if (mProgress.toInt()!=formProgress) {
                        Timber.tag("进度").d(mProgress.toString())
                        seekBarListener?.onProgressChanged(this@GreatSeekBar, mProgress.toInt(), true)
                    }
                    refresh()
                    return true
                }
                else -> return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * invalidate must run on the main thread; from any other thread, postInvalidate queues the
     * redraw.
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else
            postInvalidate()
    }

    fun setDefaultBack(defaultBackDrawable: Drawable) {
        this.defaultBackDrawable = defaultBackDrawable
        refresh()
    }

    fun setOnSeekBarChangeListener(seekBarChangeListener: OnSeekBarChangeListener?) {
        this.seekBarListener = seekBarChangeListener
    }

    /**
     * Clamps to 0..max when zero is at the start (or at the end in RTL), otherwise to −max..max.
     * It always notifies with fromUser false, even if the value did not change. Example (LTR,
     * ratio 0, trackWidth 400, max 100): progress 25 puts thumbCenter at origin.x + 100.
     */
    fun setProgress(progress: Float) {
        if (thumbRatio == 0f || (isRtl() && thumbRatio == 1f)) {//正数(0--100)
            lastProgress = Math.max(0f, Math.min(progress, maxProgress))
            this.mProgress=lastProgress
        } else {//正负数(-100--100)
            lastProgress = Math.max(-maxProgress, Math.min(progress, maxProgress))
            this.mProgress=lastProgress
        }
        seekBarListener?.onProgressChanged(this, lastProgress.toInt(), false)
        val formThumbCenter = getCenter()
        thumbCenter =
                if (isRtl()) {
                    if (this.mProgress > 0)
                        formThumbCenter - ((trackWidth * thumbRatio) / maxProgress) * lastProgress
                    else
                        formThumbCenter - ((1f - thumbRatio) * trackWidth) / maxProgress * lastProgress
                } else {
                    if (this.mProgress > 0)
                        formThumbCenter + ((1f - thumbRatio) * trackWidth) / maxProgress * lastProgress
                    else
                        formThumbCenter + (trackWidth * thumbRatio) / maxProgress * lastProgress
                }

        refresh()
    }

    /**
     * Changing the zero point resets progress to 0, so the thumb moves to the new zero position.
     */
    fun setThumbRatio(thumbRatio: Float) {
        this.thumbRatio = thumbRatio
        setProgress(0f)
    }

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: GreatSeekBar?)
        fun onStopTrackingTouch(seekBar: GreatSeekBar?)
    }

    fun setDefaultBack(defaultBackResId: Int) {
        this.defaultBackDrawable = ContextCompat.getDrawable(context, defaultBackResId)
        refresh()
    }

    fun setProgress(thumbRatio: Float, progress: Float) {
        // Maps an RTL ratio of 0 to 1, the same way the constructor does.
        this.thumbRatio = if(isRtl()&&thumbRatio==0f) 1f else thumbRatio
        setProgress(progress)
    }

    companion object {
        /**
         * dragState values; STATE_DRAG controls whether the value bubble is drawn and whether move
         * events are handled.
         */
        const val STATE_NORMAL = 0
        const val STATE_DRAG = 1
    }
}
