/*
 * Shows two bitmaps in one rounded frame, split by a vertical divider: the source bitmap shows
 * left of the divider and the compare bitmap to its right. computeMatrix fits each bitmap to the
 * view and sets clipRect, leftLimit and rightLimit. clipRect.right is the divider; touch drags it
 * and show animates it between the limits, and drawCompare reads it each frame. Setting a bitmap
 * or resizing the view recomputes the matrices and puts the divider back at the image middle.
 */
package com.sysalor.editor.view.compare

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.CommonUtils
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R

class CompareView : View {
	companion object {
		const val DURATION = 300L
	}

	private var sourceBitmap: Bitmap? = null
	private var compareBitmap: Bitmap? = null

	private val sourceMatrix = Matrix()
	private val compareMatrix = Matrix()
	/**
	 * Holds the image area from its left edge to the divider, in view coordinates; top and bottom
	 * are the image's mapped bounds.
	 */
	private val clipRect = RectF()
	private val bitmapPaint = Paint()
	private val textPaint = Paint()

	private var lastTouchX = 0f
	/**
	 * The image's mapped left and right edges, which bound where the divider may go.
	 */
	private var leftLimit = 0f
	private var rightLimit = 0f
	private var cornerRadius: Int = 0
	/**
	 * 0 fits the whole image and 1 fills the view and crops; any other value scales to the view
	 * width only.
	 */
	private var scaleType: Int = 0
	private var animator: ValueAnimator? = null

	private var flagBitmap: Bitmap? = null
	private val flagRect = RectF()

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
		// Missing attributes fall back to sample drawables and a zero radius. A failure is printed
		// and leaves any field not yet read null or zero.
		try {
			val array = context.obtainStyledAttributes(attrs, R.styleable.e_CompareView)
			val sourceResId = array.getResourceId(R.styleable.e_CompareView_e_source, R.drawable.e_sample_source)
			sourceBitmap = BitmapFactory.decodeResource(resources, sourceResId)
			val compareResId = array.getResourceId(R.styleable.e_CompareView_e_compare, R.drawable.e_sample_compare)
			compareBitmap = BitmapFactory.decodeResource(resources, compareResId)
			val flagResId = array.getResourceId(R.styleable.e_CompareView_e_flag, R.drawable.e_compare_flag)
			flagBitmap = BitmapFactory.decodeResource(resources, flagResId)
			cornerRadius = array.getInteger(R.styleable.e_CompareView_e_radius, 0)
			scaleType = array.getInt(R.styleable.e_CompareView_e_scaleType, 0)
			array.recycle()
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	private fun updateMatrices() {
		// Needs both bitmaps; if either is null, the matrices, clipRect and limits stay as they
		// were. compareBitmap is computed last, so its bounds decide clipRect and the limits.
		val sourceBitmap: Bitmap = sourceBitmap ?: return
		val compareBitmap: Bitmap = compareBitmap ?: return
		sourceMatrix.reset()
		sourceMatrix.set(computeMatrix(sourceBitmap))
		compareMatrix.reset()
		compareMatrix.set(computeMatrix(compareBitmap))
		refresh()
	}

	override fun onDraw(canvas: Canvas?) {
		val dstCanvas = canvas ?: return
		try {
			drawCompare(dstCanvas)
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * The matrices depend on the view size, so they are recomputed here.
	 */
	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		// compute concat matrix
		updateMatrices()

		textPaint.style = Paint.Style.FILL
		textPaint.textSize = DimenUtil.sp2px(context, 16).toFloat()
		textPaint.strokeWidth = DimenUtil.dp2px(context, 2).toFloat()
	}

	/**
	 * Cancelling stops the update listener calling refresh after detach; nulling the field lets
	 * show build a fresh animator.
	 */
	override fun onDetachedFromWindow() {
		animator?.cancel()
		animator = null
		super.onDetachedFromWindow()
	}

	// after getting motion event, this method must be called to refresh if image has been changed
	fun refresh() {
		// invalidate must run on the main thread, so other threads go through postInvalidate.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate()
		} else {
			postInvalidate()
		}
	}

	/**
	 * Animates the divider over 300 ms from where it is to rightLimit (hideLeft true) or
	 * leftLimit. A call made while a run is in progress is ignored, and the listener is replaced
	 * each time so only the latest target drives clipRect.
	 */
	fun show(hideLeft: Boolean) {
		if (animator == null) {
			animator = ValueAnimator()
			animator?.let {
				it.duration = DURATION
			}
			animator?.let { CommonUtils.setCustomInterpolator(it) }
		}
		if (animator?.isRunning == true) {
			return
		}
		animator?.removeAllUpdateListeners()
		animator?.addUpdateListener {
			val x: Float = it.animatedValue as Float
			clipRect.set(clipRect.left, clipRect.top, x, clipRect.bottom)
			refresh()
		}
		animator?.setFloatValues(clipRect.right, if (hideLeft) rightLimit else leftLimit)
		animator?.start()
	}

	private fun drawCompare(canvas: Canvas) {
		// The outer layer starts with an opaque view-sized rounded rectangle. Later SRC_IN draws
		// keep only pixels inside it, which rounds the image corners.
		val layerId: Int = canvas.saveLayer(null, null)
		// The previous frame leaves this paint in STROKE style, and a stroked mask would keep only
		// its outline.
		bitmapPaint.xfermode = null
		bitmapPaint.style = Paint.Style.FILL
		canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(), bitmapPaint)

		// Without a compare bitmap, only the masked source is drawn: no divider, label or flag.
		val compareBitmap: Bitmap? = compareBitmap
		if (compareBitmap == null) {
			sourceBitmap?.let {
				bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
				canvas.drawBitmap(it, sourceMatrix, bitmapPaint)
			}
			canvas.restoreToCount(layerId)
			return
		}
		bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
		// Everything drawn in this layer is composited SRC_IN onto the rounded mask when it is
		// restored.
		val layerId2 = canvas.saveLayer(null, bitmapPaint)
		sourceBitmap?.let { src ->
			val id = canvas.saveLayer(null, null)
			bitmapPaint.xfermode = null
			canvas.drawRect(clipRect, bitmapPaint)
			bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
			canvas.drawBitmap(src, sourceMatrix, bitmapPaint)
			canvas.restoreToCount(id)
		}
		compareBitmap.let {
			val id = canvas.saveLayer(null, null)
			bitmapPaint.xfermode = null
			canvas.drawRect(clipRect, bitmapPaint)
			// XOR against the opaque clipRect clears the overlap, so the compare bitmap remains
			// only outside clipRect.
			bitmapPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
			canvas.drawBitmap(it, compareMatrix, bitmapPaint)
			canvas.restoreToCount(id)
		}
		canvas.restoreToCount(layerId2)

		bitmapPaint.color = Color.WHITE
		bitmapPaint.xfermode = null
		bitmapPaint.style = Paint.Style.STROKE
		bitmapPaint.strokeWidth = DimenUtil.dp2px(context, 2).toFloat()
		canvas.drawLine(clipRect.right, clipRect.top, clipRect.right, clipRect.bottom, bitmapPaint)

		bitmapPaint.color = Color.BLACK
		val compare = context.getString(R.string.p226)
		val fm: Paint.FontMetricsInt = textPaint.fontMetricsInt
		val textWidth = textPaint.measureText(compare)
		val padding = DimenUtil.dp2px(context, 20).toFloat()
		val shadow = DimenUtil.dp2px(context, 5).toFloat()
		val corner = DimenUtil.dp2px(context, 20).toFloat()

		// ascent is negative, so subtracting it places the text top padding below the image top,
		// padding right of the divider.
		val labelLeft = clipRect.right + padding
		val labelTop = clipRect.top - fm.ascent + padding

		textPaint.color = Color.parseColor("#33000000")
		// The label background extends 2 x shadow sideways and shadow above and below the text
		// box.
		canvas.drawRoundRect(labelLeft - 2 * shadow, labelTop + fm.ascent - shadow, labelLeft + textWidth + 2 * shadow, labelTop + fm.descent + shadow, corner, corner, textPaint)

		textPaint.color = Color.WHITE
		textPaint.setShadowLayer(5f, 5f, 5f, Color.BLACK)
		canvas.drawText(compare, labelLeft, labelTop, textPaint)

		textPaint.clearShadowLayer()

		//draw flag
		flagBitmap?.let {
			// The flag is 32 x 22 dp, centred on the divider, with its bottom 18 dp above the
			// image bottom.
			val fw = DimenUtil.dp2px(context, 32).toFloat()
			val fh = DimenUtil.dp2px(context, 22).toFloat()
			val fb = DimenUtil.dp2px(context, 18).toFloat()

			val fl: Float = clipRect.right - fw / 2
			val fr: Float = clipRect.right + fw / 2
			val fb2: Float = clipRect.bottom - fb
			val ft = fb2 - fh
			flagRect.set(fl, ft, fr, fb2)
			canvas.drawBitmap(it, null, flagRect, null)
		}
		canvas.restoreToCount(layerId)
	}


	/**
	 * With a zero view size this returns the identity matrix and leaves the limits untouched.
	 * Example: a 1000x800 view and a 500x500 bitmap give width scale 2 and height 1000 > 800, so
	 * fitCenter uses 1.6. That maps the image to (100, 0, 900, 800), giving limits 100 and 900 and
	 * the divider at 500.
	 */
	private fun computeMatrix(bitmap: Bitmap): Matrix {
		val matrix = Matrix()
		clipRect.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
		if (width == 0 || height == 0) {
			return matrix
		}

		// Centres the bitmap first; scaling about the view centre below then keeps it centred.
		matrix.postTranslate((width - bitmap.width) / 2f, (height - bitmap.height) / 2f)
		var scale: Float = width * 1.0f / bitmap.width
		val viewScaledBitmapHeight = bitmap.height * scale
		when (scaleType) {
			0 -> {
				// fitCenter
				if (viewScaledBitmapHeight > height) {
					scale = height * 1.0f / bitmap.height
				}
			}
			1 -> {
				// centerCrop
				if (viewScaledBitmapHeight < height) {
					scale = height * 1.0f / bitmap.height
				}
			}
		}
		matrix.postScale(scale, scale, width / 2f, height / 2f)
		matrix.mapRect(clipRect)

		leftLimit = clipRect.left
		rightLimit = clipRect.right

		clipRect.set(clipRect.left, clipRect.top, clipRect.left + clipRect.width() / 2, clipRect.bottom)
		return matrix
	}

	/**
	 * DOWN stores x, and each MOVE shifts the divider by the change, clamped to the limits:
	 * divider 500, last x 300 and new x 350 give 550. Returning true keeps MOVE events coming
	 * after DOWN.
	 */
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		val dstEvent: MotionEvent = event ?: return super.onTouchEvent(event)
		when (dstEvent.action) {
			MotionEvent.ACTION_DOWN -> lastTouchX = event.x
			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastTouchX = 0f
			MotionEvent.ACTION_MOVE -> {
				val newTouchX = dstEvent.x
				val offset = newTouchX - lastTouchX
				clipRect.set(clipRect.left, clipRect.top, clipRect.right + offset, clipRect.bottom)
				if (clipRect.right < leftLimit) {
					clipRect.set(clipRect.left, clipRect.top, leftLimit, clipRect.bottom)
				} else if (clipRect.right > rightLimit) {
					clipRect.set(clipRect.left, clipRect.top, rightLimit, clipRect.bottom)
				}
				refresh()
				lastTouchX = newTouchX
			}
		}
		return true
	}

	/**
	 * Recycles whichever bitmaps were last set, including ones passed in by callers. The
	 * references stay set, and flagBitmap is left alone.
	 */
	fun release() {
		sourceBitmap?.let {
			it.recycle()
		}
		compareBitmap?.let {
			it.recycle()
		}
	}

	/**
	 * Each setter recomputes the matrices, which also moves the divider back to the image middle.
	 */
	fun setBitmap(sourceBitmap: Bitmap, compareBitmap: Bitmap) {
		this.sourceBitmap = sourceBitmap
		this.compareBitmap = compareBitmap
		updateMatrices()
		refresh()
	}

	fun setSourceBitmap(bitmap: Bitmap) {
		sourceBitmap = bitmap
		updateMatrices()
		refresh()
	}

	fun setCompareBitmap(bitmap: Bitmap) {
		compareBitmap = bitmap
		updateMatrices()
		refresh()
	}
}
