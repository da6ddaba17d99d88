/*
 * Shows an editable bitmap fitted into the view and lets the user place and resize a sticker
 * rectangle on it, with draggable guide lines and PNG snapshots for undo. The sticker rectangle
 * and the guide lines are stored in bitmap pixels. A point maps to the screen as local * allScale
 * + allTranX/allTranY, where allScale combines the fit scale from initLayout with the user zoom,
 * and the translation combines the centering offset with the pan. initLayout needs a measured size
 * and runs from onSizeChanged, before drawing or touch handling depend on the scales. Touches go
 * to a TouchDetector built around this view, and the mutators repaint through refresh.
 */
package ptu.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.ptu.gesture.OnTouchGestureListener
import com.sysalor.editor.view.ptu.util.PTuUtil
import java.io.File

class PtuStickerView : View {

    lateinit var bitmap: Bitmap

    var touching = false
    /**
     * Holds NONE, OPERATION or MOVE from the companion object; onDraw uses it to colour the border
     * and to choose the scale icon.
     */
    var currentMode = NONE
    private var initialized = false
    var isShowGuides = true

    /**
     * Fit-to-view factor set by initLayout; scale is the user zoom applied on top of it.
     */
    private var baseScale = 1F
    var scale = 1F
        private set
    /**
     * Size in screen pixels of the fitted image at zoom 1, used by getBound.
     */
    var centerWidth = 0F
        private set
    var centerHeight = 0F
        private set
    /**
     * Centering offset from initLayout, kept apart from the user pan in translateX and translateY.
     */
    private var offsetX = 0F
    private var offsetY = 0F

    private var translateX = 0F
    private var translateY = 0F

    /**
     * Returns the internal pan instead of the View property, so setting translation shifts only
     * the drawing inside this view while the view itself stays in place.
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

    var touchingLiveData = MutableLiveData<Boolean>()

    var touchX = 0F
    var touchY = 0F

    /**
     * Each view instance gets its own timestamped folder under filesDir for its undo snapshots.
     */
    private val cacheDir: String =
        context.filesDir.absolutePath + "/PTu/" + System.currentTimeMillis()

    val undoList = ArrayList<String>()
    var undoStackLiveData = MutableLiveData<ArrayList<String>>()

    val redoList = ArrayList<String>()
    var redoStackLiveData = MutableLiveData<ArrayList<String>>()

    private val auxHLines = ArrayList<Float>()
    private val auxVLines = ArrayList<Float>()

    /**
     * Index into auxHLines of the guide being dragged, or -1 when none is selected.
     */
    var selectHLine = -1
    var selectVLine = -1

    /**
     * Position of the selected guide before the most recent moveSelectedLine step.
     */
    private var lastHLine = 0F
    private var lastVLine = 0F

    private val tempRect = RectF()
    private val boundRect = RectF()
    private val anchorPoint = PointF()

    private val borderPaint = Paint()
    private val guidePaint = Paint()
    private val linePaint = Paint()

    private val icDelete: Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.e_ic_delete)
    private val icScaleNormal: Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.e_ic_scale)
    private val icScaleSelect: Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.e_ic_scale_1)

    var sticker: Bitmap? = null

    private val deleteIconRect = RectF()
    private val scaleIconRect = RectF()
    val stickerRect = RectF()

    private lateinit var detector: TouchDetector

    private val allTranX: Float
        get() = offsetX + translationX

    private val allTranY: Float
        get() = offsetY + translationY

    val allScale: Float
        get() = baseScale * this.scale

    var onStickerDeleteListener: (() -> Unit)? = null

    init {
        // The view draws in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = Color.GRAY
        guidePaint.style = Paint.Style.STROKE
        guidePaint.color = Color.GRAY
        linePaint.style = Paint.Style.STROKE
        val dir = File(cacheDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     * A new save invalidates redo history. Both LiveData values get copies of the lists, posted
     * to the main thread (the screen saves from a background thread).
     */
    fun saveSticker() {
        // The file name comes from the current time in milliseconds, inside the per-instance
        // cacheDir.
        val path = cacheDir + File.separator + "ptu-" + System.currentTimeMillis() + ".png"
        // Writes the full base bitmap, not the sticker bitmap, and records its path as the newest
        // undo step.
        BitmapUtil.saveBitmap(bitmap, path)
        undoList.add(path)
        redoList.clear()
        undoStackLiveData.postValue(ArrayList(undoList))
        redoStackLiveData.postValue(ArrayList(redoList))
    }

    /**
     * x and y are deltas in bitmap pixels. minX and minY are the bitmap coordinates of the fixed
     * guides drawn at 5% of the view. A guide pushed above or left of them is deleted, which
     * clears the selection and resets the mode.
     */
    fun moveSelectedLine(
        x: Float, y: Float
    ) {
        val minX = toLocalX(width * 0.05F)
        val minY = toLocalY(height * 0.05F)
        if (selectHLine != -1) {
            lastHLine = auxHLines[selectHLine]
            if (auxHLines[selectHLine] + y < minY) {
                auxHLines.remove(auxHLines[selectHLine])
                selectHLine = -1
                currentMode = NONE
            } else {
                auxHLines[selectHLine] += y
            }
        }
        if (selectVLine != -1) {
            lastVLine = auxVLines[selectVLine]
            if (auxVLines[selectVLine] + x < minX) {
                auxVLines.remove(auxVLines[selectVLine])
                selectVLine = -1
                currentMode = NONE
            } else {
                auxVLines[selectVLine] += x
            }
        }

        refresh()
    }

    /**
     * Accepts a rectangle only if it lies fully inside the bitmap and is more than 1 pixel wide
     * and tall. For a bitmap 100 pixels wide, right = 100 is rejected and 99.5 is accepted.
     */
    fun isInBounds(rect: RectF): Boolean {
        if (rect.left < 0) return false
        if (rect.right >= bitmap.width) return false
        if (rect.top < 0) return false
        if (rect.bottom >= bitmap.height) return false

        val w = rect.right - rect.left
        val h = rect.bottom - rect.top

        if (w <= 1) return false
        if (h <= 1) return false

        return true
    }

    /**
     * The offset is first tried on tempRect, so a move that would leave the bitmap is dropped
     * whole rather than clamped. With a bitmap 500 wide, right 490 and dx 15, the sticker stays
     * put.
     */
    fun moveSticker(x: Float, y: Float) {
        tempRect.set(stickerRect)
        tempRect.offset(x, y)
        if (isInBounds(tempRect)) {
            stickerRect.offset(x, y)
            refresh()
        }
    }

    fun refresh() {
        // Invalidates directly on the main thread and posts the invalidate otherwise, so callers
        // on background threads can repaint too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * x and y are the drag deltas of the bottom-right handle in bitmap pixels.
     */
    fun scaleSticker(x: Float, y: Float) {
        // Without a sticker bitmap, the corner moves freely and width and height change
        // independently.
        if (sticker == null) {
            tempRect.set(
                stickerRect.left,
                stickerRect.top,
                stickerRect.right + x,
                stickerRect.bottom + y
            )
            if (isInBounds(tempRect)) {
                stickerRect.set(tempRect)
            }
        } else {
            val lastPoint = PointF(stickerRect.right, stickerRect.bottom)
            val newPoint = PointF(stickerRect.right + x, stickerRect.bottom + y)
            val ltX = stickerRect.left
            val ltY = stickerRect.top

            val lastLen = PTuUtil.pointToPoint(lastPoint.x, lastPoint.y, ltX, ltY)
            val newLen = PTuUtil.pointToPoint(newPoint.x, newPoint.y, ltX, ltY)
            // cos(acos(v)) is v itself, so the scale reduces to newLen / lastLen. If the two
            // pointToPoint results are 50 and 60, the rectangle grows by 1.2.
            val sw =
                kotlin.math.cos(kotlin.math.acos(stickerRect.height() / 2F / lastLen))
            var scale = sw * newLen * 2 / stickerRect.height()
            // Minimum side is 20dp on screen, converted to bitmap pixels. A NaN scale, or one that
            // would make either side this small or smaller, is replaced by 1.
            val minSize = DimenUtil.dp2px(context, 20) / allScale

            if (scale.isNaN().not() && stickerRect.width() * scale > minSize && stickerRect.height() * scale > minSize) {
                // do nothing
            } else {
                scale = 1F
            }

            // The scale is tried on a copy, and stickerRect changes only if the result stays
            // inside the bitmap.
            tempRect.set(stickerRect)
            PTuUtil.ltScaleRect(tempRect, scale)
            if (isInBounds(tempRect)) {
                PTuUtil.ltScaleRect(stickerRect, scale)
            }
        }
        refresh()
    }

    /**
     * Zooms about a pivot given in bitmap coordinates, with the zoom clamped to 0.2..10, and
     * recomputes the pan so the pivot keeps its screen position. With base scale 1, no offset or
     * pan, and pivot x = 100 going from zoom 1 to 2, translateX becomes -200 + 100 = -100, so the
     * pivot stays at screen x 100.
     */
    fun zoomAt(s: Float, x: Float, y: Float) {
        var scale = s
        if (scale < 0.2F) scale = 0.2F
        if (scale > 10F) scale = 10F

        // screen position of the pivot before the scale changes
        val tranX = allScale * x + allTranX
        val tranY = allScale * y + allTranY
        this.scale = scale
        translateX = allScale * -x + tranX - offsetX
        translateY = allScale * -y + tranY - offsetY
        refresh()
    }

    /**
     * Computes the on-screen rectangle of the zoomed image from the current pan. It returns the
     * shared boundRect, which the next call overwrites.
     */
    fun getBound(): RectF {
        val width = centerWidth * this.scale
        val height = centerHeight * this.scale
        anchorPoint.x = 0f * allScale + allTranX
        anchorPoint.y = 0f * allScale + allTranY
        PTuUtil.rotatePoint(
            anchorPoint,
            0F,
            anchorPoint.x,
            anchorPoint.y,
            this.width / 2F,
            this.height / 2F
        )
        boundRect.set(anchorPoint.x, anchorPoint.y, anchorPoint.x + width, anchorPoint.y + height)
        return boundRect
    }

    fun setTranslation(x: Float, y: Float) {
        translateX = x
        translateY = y
        refresh()
    }

    /**
     * Reset scale and translate the image
     */
    fun initLayout() {
        // Fits the bitmap inside the view while keeping its aspect ratio, then centres it. A
        // 2000x1000 bitmap in a 1000x1000 view gives baseScale 0.5, a 1000x500 image and offsetY
        // 250.
        val bitmapWidth = bitmap.width * 1F
        val bitmapHeight = bitmap.height * 1F
        val scaleWidth = 1F * bitmapWidth / width
        val scaleHeight = 1F * bitmapHeight / height
        if (scaleWidth > scaleHeight) {
            baseScale = 1 / scaleWidth
            centerWidth = width * 1F
            centerHeight = (baseScale * bitmapHeight).toFloat()
        } else {
            baseScale = 1 / scaleHeight
            centerWidth = baseScale * bitmapWidth
            centerHeight = height * 1F
        }
        offsetX = (width - centerWidth) / 2F
        offsetY = (height - centerHeight) / 2F

        touchX = width / 2F
        touchY = height / 2F

        // The initial sticker is a square centred on the bitmap whose side is 80dp on screen at
        // the current total scale.
        val size = DimenUtil.dp2px(context, 40) / allScale
        val centerX = bitmapWidth / 2F
        val centerY = bitmapHeight / 2F
        stickerRect.set(centerX - size, centerY - size, centerX + size, centerY + size)
    }

    /**
     * These invert the screen mapping, turning view pixels into bitmap pixels.
     */
    fun toLocalX(x: Float) = (x - allTranX) / allScale
    fun toLocalY(y: Float) = (y - allTranY) / allScale

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            // Sizes are divided by allScale because everything up to restoreToCount is drawn in
            // bitmap coordinates; this keeps strokes, dashes and icons a constant size on screen
            // at any zoom.
            val strokeWidth = DimenUtil.dp2px(context, 2) / allScale
            val dashSize = DimenUtil.dp2px(context, 5) / allScale
            val dashSpace = DimenUtil.dp2px(context, 3) / allScale

            borderPaint.pathEffect = DashPathEffect(floatArrayOf(dashSize, dashSpace), 0f)
            borderPaint.strokeWidth = strokeWidth

            if (currentMode == OPERATION || currentMode == MOVE) {
                borderPaint.color = Color.parseColor("#0A84FD")
            } else {
                borderPaint.color = Color.parseColor("#9B9B9B")
            }

            linePaint.strokeWidth = 5F / allScale

            val layerId = canvas.save()
            canvas.translate(allTranX, allTranY)
            val scale = allScale
            canvas.scale(scale, scale)
            canvas.drawBitmap(bitmap, 0F, 0F, null)

            val iconSize = DimenUtil.dp2px(context, 20) / allScale


            canvas.drawRect(stickerRect, borderPaint)

            sticker?.let {
                canvas.drawBitmap(it, null, stickerRect, null)
                // The delete icon is only placed and drawn when a sticker bitmap exists, centred
                // on the top-right corner. The scale icon is always drawn, centred on the
                // bottom-right corner.
                deleteIconRect.set(0F, 0F, iconSize, iconSize)
                deleteIconRect.offsetTo(
                    stickerRect.right - iconSize / 2F,
                    stickerRect.top - iconSize / 2F
                )
                canvas.drawBitmap(icDelete, null, deleteIconRect, null)
            }
            scaleIconRect.set(0F, 0F, iconSize, iconSize)
            scaleIconRect.offsetTo(
                stickerRect.right - iconSize / 2F,
                stickerRect.bottom - iconSize / 2F
            )
            if (currentMode != MOVE) {
                canvas.drawBitmap(icScaleNormal, null, scaleIconRect, null)
            } else {
                canvas.drawBitmap(icScaleSelect, null, scaleIconRect, null)
            }

            if (isShowGuides) {
                auxHLines.forEachIndexed { index, fl ->
                    val startX = toLocalX(0F)
                    val endX = toLocalX(width * 1F)
                    if (index == selectHLine) {
                        linePaint.color = Color.parseColor("#0A84FD")
                    } else {
                        linePaint.color = Color.parseColor("#9B9B9B")
                    }
                    canvas.drawLine(startX, fl, endX, fl, linePaint)
                }

                auxVLines.forEachIndexed { index, fl ->
                    val startY = toLocalY(0F)
                    val endY = toLocalY(height * 1F)
                    if (index == selectVLine) {
                        linePaint.color = Color.parseColor("#0A84FD")
                    } else {
                        linePaint.color = Color.parseColor("#9B9B9B")
                    }
                    canvas.drawLine(fl, startY, fl, endY, linePaint)
                }
            }
            // After the restore, the two fixed guides are drawn in screen pixels at 5% of the
            // view; moveSelectedLine deletes guides dragged past them.
            canvas.restoreToCount(layerId)
            if (isShowGuides) {
                canvas.drawLine(0F, height * 0.05F, width * 1F, height * 0.05F, guidePaint)
                canvas.drawLine(width * 0.05F, 0F, width * 0.05F, height * 1F, guidePaint)
            }
        }
    }

    /**
     * Recomputes the fit on every size change, since initLayout depends on width and height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        initLayout()
        if (initialized.not()) {
            initialized = true
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            event.pointerCount
            // All gestures are handled by the detector; a null event is not consumed.
            return detector.onTouchEvent(event)
        }
        return false
    }

    companion object {
        private const val NONE = 0
        private const val OPERATION = 1
        private const val MOVE = 2
    }

    /**
     * The only constructor: it requires the bitmap up front, and the detector it builds receives
     * this view through OnTouchGestureListener.
     */
    constructor(context: Context, bitmap: Bitmap) : super(context, null, 0) {
        this.bitmap = bitmap
        detector = TouchDetector(context, OnTouchGestureListener(this))
    }

    fun setEditMode(editMode: Boolean) {

    }
}
