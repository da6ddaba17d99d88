/*
 * Draws a stack of layers, plus a separate foreground layer, onto a canvas of fixed pixel size
 * that is scaled and centred inside an Android view. Each touch goes to the gesture detector
 * chosen by currFun. The detector's listener calls back into this view to hit-test layers
 * (selectLayer(event), selectPerspectiveLayer), snap moves to canvas edges (approachAnchor), pick
 * colours or preview mask brushes. Canvas and view coordinates are converted by toX/toY and
 * toViewX/toViewY, which combine the fit scale and offset from resetLayout with the user's zoom
 * and pan. addStepItem saves the layers into a numbered folder under projectPath, undo and redo
 * rebuild the layer list from those saved steps, and save renders every layer without its editing
 * handles into a canvas-sized bitmap, with the watermark drawn last.
 */
package com.sysalor.editor.view.editor

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.DimenUtil
import com.sysalor.common.util.MemoryUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.util.FileUtil
import com.sysalor.editor.view.editor.gesture.OnColorGestureListener
import com.sysalor.editor.view.editor.gesture.OnCropGestureListener
import com.sysalor.editor.view.editor.gesture.OnGraffitiGestureListener
import com.sysalor.editor.view.editor.gesture.OnMaskGestureListener
import com.sysalor.editor.view.editor.gesture.OnPerspectiveGestureListener
import com.sysalor.editor.view.editor.gesture.OnTouchGestureListener
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.CImageLayer
import com.sysalor.editor.view.editor.layer.CropLayer
import com.sysalor.editor.view.editor.layer.ForegroundLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import com.sysalor.editor.view.editor.layer.data.BackgroundLayerData
import com.sysalor.editor.view.editor.layer.data.ClipboardLayerData
import com.sysalor.editor.view.editor.layer.data.StickerLayerData
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.layer.data.WatermarkLayerData
import com.sysalor.editor.view.editor.shape.Line
import com.sysalor.editor.view.editor.step.StepItem
import com.sysalor.editor.view.gesture.ITouchDetector
import com.sysalor.editor.view.gesture.TouchDetector
import timber.log.Timber
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData

/**
 * Acts as its own CoroutineScope, so coroutines launched from it run under the view's job and stop
 * when onDetachedFromWindow cancels that job.
 */
class EditorView : View, CoroutineScope {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Views made with only these three constructors (for example, inflated from XML) get no
     * bitmap, foreground layer, paints or detectors; only the two bitmap constructors below set
     * those up.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The canvas takes the bitmap's pixel size. projectPath keeps its default, a timestamped
     * folder, and is created here so that addStepItem can make step folders inside it.
     */
    constructor(context: Context, bitmap: Bitmap) : this(context) {
        this.bitmap = bitmap
        canvasWidth = bitmap.width
        canvasHeight = bitmap.height
        foregroundLayer = ForegroundLayer(this, null)
        initPaints()
        initDetectors()
        File(projectPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * projectPath is assigned first so that the mkdirs call below creates the caller's folder
     * rather than the default one.
     */
    constructor(context: Context, bitmap: Bitmap, projectPath: String) : this(context) {
        this.projectPath = projectPath
        this.bitmap = bitmap
        canvasWidth = bitmap.width
        canvasHeight = bitmap.height
        foregroundLayer = ForegroundLayer(this, null)
        initPaints()
        initDetectors()
        File(projectPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    private val job = Job()

    /**
     * Main dispatcher plus the view's job: launched work resumes on the UI thread unless another
     * dispatcher is given, and it is cancelled with the job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Recomputed on every touch event: true while fewer than two pointers are down, false during
     * multi-touch.
     */
    var isEditMode = false
        private set
    /**
     * Holds one of the MODE_ constants. selectLayer(event) and selectPerspectiveLayer set it to
     * record what the touch-down hit, for the gesture listeners to read.
     */
    var currentMode = MODE_IDLE
    /**
     * When true, drawEditContent draws a brush preview circle at the view centre for the selected
     * layer.
     */
    var isShowMode = false
    /**
     * Total horizontal offset from canvas to view: the centring offset from resetLayout plus the
     * user's pan.
     */
    private val allTranX: Float
        get() = baseTranX + translateX
    private val allTranY: Float
        get() = baseTranY + translateY
    /**
     * Total canvas-to-view scale. Example: a 2000 px wide canvas fitted into a 1000 px view has
     * centerScale 0.5; at user zoom 1.5 this gives 0.75.
     */
    val allScale: Float
        get() = centerScale * scale

    /**
     * Inverse of toViewX. Example: allTranX 100, allScale 0.5, viewX 300 gives (300 - 100) / 0.5 =
     * 400.
     */
    fun toX(viewX: Float): Float {
        return (viewX - allTranX) / allScale
    }

    /**
     * In MASK mode the view y is first reduced by touchOffset view pixels, so for a positive
     * offset the canvas point lies above the finger. toViewY does not apply this shift, so the two
     * are exact inverses only outside MASK mode.
     */
    fun toY(viewY: Float): Float {
        val viewY1 = if (currFun == Fun.MASK) {
            viewY - allTranY - touchOffset
        } else {
            viewY - allTranY
        }
        return viewY1 / allScale
    }

    /**
     * Maps a canvas x to a view x. Example: x 400, allScale 0.5, allTranX 100 gives 300.
     */
    fun toViewX(x: Float): Float {
        return x * allScale + allTranX
    }

    fun toViewY(y: Float): Float {
        return y * allScale + allTranY
    }

    /**
     * The base offsets are set only by resetLayout and centre the fitted canvas. The saved values
     * hold the pan at the moment a fitCenter animation starts.
     */
    private var baseTranX = 0f
    private var savedTranslationX = 0f
    private var baseTranY = 0f
    private var savedTranslationY = 0f
    /**
     * User zoom on top of centerScale. A value of 1 means the canvas just fits the view; setScale
     * keeps it within 0.2 to 10.
     */
    var scale = 1f
        private set
    private var translateX = 0f
    private var translateY = 0f
    /**
     * Colour-picker sizes. Each COLOR frame recomputes them from dp and allScale, so these
     * starting values only last until the first such frame.
     */
    private var circleRadius = 45f
    private var ringWidth = 15f
    private var ringPaint = Paint()
    private var pickerPaint = Paint()
    private var cursorPaint = Paint()
    private var linePaint = Paint()
    private val pickerRect = RectF()

    var mTouchX = 0f
    var mTouchY = 0f
    var canvasWidth: Int = 0
    var canvasHeight: Int = 0
    var mLastFocusX: Float? = null
    var mLastFocusY: Float? = null
    var mStartX = 0f
    var mStartY = 0f
    var mLastTouchX = 0f
    var mLastTouchY = 0f
    var mTouchDownX = 0f
    var mTouchDownY = 0f
    var mTouchCentreX = 0f
    var mTouchCentreY = 0f
    var enableZoom = true
    var selectedLayer: Layer? = null //当前选中的Layer
        private set
    /**
     * View pixels that toY subtracts from the y value in MASK mode.
     */
    var touchOffset = 0f
    /**
     * When true, the hit tests in selectLayer(event) and selectPerspectiveLayer consider only the
     * selected layer. The setter redraws at once.
     */
    var isLocked = false
        set(value) {
            field = value
            refresh()
        }
    /**
     * Current touch point in view pixels, read by the colour picker drawing and by
     * pickColor/updateColor. resetLayout moves it to the view centre.
     */
    var touchX = 0f
    var touchY = 0f
    /**
     * Set by openIndicator. It is cleared by save, by saveWithFrame, and three seconds after
     * closeIndicator is called.
     */
    var indicator = false
    /**
     * Chooses the detector in onTouchEvent and turns on the loupe (COLOR) and the touchOffset
     * shift (MASK).
     */
    var currFun = Fun.DEFAULT

    /**
     * Mask brush settings, used here only for the preview circle. Each size is added to a base
     * diameter of 40, and each alpha is cast to an Int paint alpha.
     */
    var maskEraserSize = 0f
    var maskRestoreSize = 0f
    var maskEraserAlpha = 255f
    var maskRestoreAlpha = 255f
    /**
     * Zero or negative values are stored as 1, so the preview blur radius is always positive.
     */
    var maskEraserFeather = 20f
        set(value) {
            field = if (value <= 0f) 1f else value
        }
    var maskRestoreFeather = 20f
        set(value) {
            field = if (value <= 0f) 1f else value
        }
    private val maskPaint = Paint()
    /**
     * Incremented for every recorded step and used to name its folder step-N. It is never reset,
     * so folder names stay unique for the life of the view, even across clearProject.
     */
    private var stepCount = 0
    /**
     * Drawing order runs from bottom to top. Index 0 is treated as the background: update3DBitmap
     * casts it to BackgroundLayer, and moveLayerToTop never moves a BackgroundLayer. Hit tests
     * walk the list from the end, so the topmost layer wins.
     */
    val layers = ArrayList<Layer>()

    private var sizeInitialized = false
    var touching = false

    /**
     * 是否吸附
     */
    var isAdsorption = true
    /**
     * The top of undoStack is the current state, and undo never removes the bottom item. Each new
     * step that is pushed clears redoStack.
     */
    private val undoStack = ArrayList<StepItem>()
    private val redoStack = ArrayList<StepItem>()
    /**
     * The LiveData wrap the same list objects that are changed in place. Setting the value again
     * after each change is what notifies observers.
     */
    var undoStackLiveData = MutableLiveData<ArrayList<StepItem>>(undoStack)
    var redoStackLiveData = MutableLiveData<ArrayList<StepItem>>(redoStack)

    var prevFun = Fun.DEFAULT

    private lateinit var defaultDetector: ITouchDetector
    private lateinit var maskDetector: ITouchDetector
    private lateinit var colorDetector: ITouchDetector
    private lateinit var perspectiveDetector: ITouchDetector
    private lateinit var cropDetector: ITouchDetector
    private lateinit var graffitiDetector: ITouchDetector
    /**
     * Filled by initDetectors with one detector per Fun. onTouchEvent falls back to
     * defaultDetector when currFun has no entry.
     */
    private val detectors = HashMap<Fun, ITouchDetector>()

    /**
     * Receives an index into layers. selectLayer(null) reports -1, because indexOf finds nothing.
     */
    var onLayerSelectListener: ((Int) -> Unit)? = null
    var onLayerAddListener: ((Layer) -> Unit)? = null //Layer添加事件监听
    var onLayerRemoveListener: ((Int) -> Unit)? = null //Layer删除事件监听
    var onLayerEditListener: ((Layer) -> Unit)? = null //文字编辑事件监听
    /**
     * Returning false blocks a copy. With no listener set, copying is allowed.
     */
    var onLayerCopyListener: (() -> Boolean)? = null  //Layer复制事件监听
    var onWatermarkClickListener: (() -> Unit)? = null //移除水印
    var onColorChangeListener: ((color: Int) -> Unit)? = null
    var onColorSelectListener: ((selectedIndex: Int, color: Int) -> Unit)? = null
    var onLongPressListener: (() -> Unit)? = null
    var onUpOrCancelListener: (() -> Unit)? = null

    var layerIndex = -1
    /**
     * selectLayer(index) turns an index into a layer name through this list, so the caller must
     * keep it in step with layers.
     */
    val layerNames = ArrayList<String>()

    private var fitAnimator: ValueAnimator? = null
    /**
     * Animates the zoom from its current value back to 1 over 50 ms. Each frame pivots on the
     * canvas point at the view centre, while the pan shrinks linearly to zero. Example: a pan of
     * (200, -80) is (100, -40) halfway through. The animator is created once and reused.
     */
    fun fitCenter() {
        if (fitAnimator == null) {
            fitAnimator = ValueAnimator().apply {
                duration = 50
            }
            fitAnimator!!.interpolator = AccelerateDecelerateInterpolator()
            fitAnimator!!.addUpdateListener {
                val t = it.animatedValue as Float
                val tFraction = 1 - it.animatedFraction
                // toX/toY are evaluated with the transform of the current frame. setTranslation
                // then overwrites the pan that setScale just computed.
                setScale(t, horizontal = toX(width.toFloat() / 2), vertical = toY(height.toFloat() / 2))
                setTranslation(savedTranslationX * tFraction, savedTranslationY * tFraction)
            }
        }
        // Cancelling first stops a running animation, so the pan captured next is the one
        // currently on screen.
        fitAnimator!!.cancel()
        // translationX and translationY are overridden below to return the user pan, not the View
        // property.
        savedTranslationX = translationX
        savedTranslationY = translationY
        fitAnimator!!.setFloatValues(scale, 1f)
        fitAnimator!!.start()
    }

    /**
     * Called only from the bitmap constructors. The mask paint reads its colour from resources
     * through the context.
     */
    private fun initPaints() {
        pickerPaint.style = Paint.Style.STROKE
        pickerPaint.isDither = true
        pickerPaint.strokeWidth = ringWidth
        pickerPaint.isFilterBitmap = true

        ringPaint.color = Color.WHITE
        // ringPaint draws the two thin outlines on either side of the picker ring.
        ringPaint.setShadowLayer(1f, 0f, 0f, 0x50000000)
        ringPaint.isDither = true
        ringPaint.strokeWidth = 2f
        ringPaint.style = Paint.Style.STROKE
        ringPaint.isFilterBitmap = true

        cursorPaint.isAntiAlias = true
        cursorPaint.style = Paint.Style.STROKE
        cursorPaint.strokeJoin = Paint.Join.ROUND
        cursorPaint.strokeCap = Paint.Cap.ROUND
        cursorPaint.color = Color.BLACK
        cursorPaint.strokeWidth = 2f
        // This text size is used only for the "＋" crosshair in the colour picker.
        cursorPaint.textSize = 40f

        maskPaint.isAntiAlias = true
        maskPaint.style = Paint.Style.FILL
        maskPaint.strokeJoin = Paint.Join.ROUND
        maskPaint.strokeCap = Paint.Cap.ROUND
        maskPaint.color = ContextCompat.getColor(context, R.color.e_app_accent)

        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        linePaint.color = Color.parseColor("#02B5FE")
    }

    /**
     * 初始化手势检测器
     */
    private fun initDetectors() {
        // Each function gets its own TouchDetector and listener bound to this view, so the
        // detectors share no gesture state.
        defaultDetector = TouchDetector(
            context,
            listener = OnTouchGestureListener(this))
        detectors[Fun.DEFAULT] = defaultDetector
        maskDetector = TouchDetector(context, listener = OnMaskGestureListener(this))
        detectors[Fun.MASK] = maskDetector
        colorDetector = TouchDetector(context, listener = OnColorGestureListener(this))
        detectors[Fun.COLOR] = colorDetector
        perspectiveDetector = TouchDetector(context, listener = OnPerspectiveGestureListener(this))
        detectors[Fun.PERSPECTIVE] = perspectiveDetector
        cropDetector = TouchDetector(context, listener = OnCropGestureListener(this))
        detectors[Fun.CROP] = cropDetector
        graffitiDetector = TouchDetector(context, listener = OnGraffitiGestureListener(this))
        detectors[Fun.GRAFFITI] = graffitiDetector
    }

    lateinit var bitmap: Bitmap
    lateinit var foregroundLayer: ForegroundLayer

    val densityDpi: Int
        get() = context.resources.displayMetrics.densityDpi

    /**
     * Default project folder: the app's files dir, then /project/, then the current time in
     * milliseconds.
     */
    private var projectPath: String =
        context.filesDir.absolutePath + "/project/" + System.currentTimeMillis().toString()

    /**
     * Clears the user zoom and pan, then fits the canvas inside the view with its aspect ratio
     * kept. Example: a 2000×1000 canvas in a 1000×1000 view gives nw 2 and nh 1, so centerScale
     * 0.5, centerWidth 1000, centerHeight 500, baseTranX 0 and baseTranY 250. It needs the view to
     * have its size already.
     */
    private fun resetLayout() {
        translateX = 0f
        translateY = 0f
        scale = 1f
        //计算初始化的scale
        val width = canvasWidth
        val height = canvasHeight
        val nw = width * 1f / getWidth()
        val nh = height * 1f / getHeight()
        if (nw > nh) {
            centerScale = 1f / nw
            centerWidth = getWidth().toFloat()
            centerHeight = height * centerScale
        } else {
            centerScale = 1f / nh
            centerWidth = width * centerScale
            centerHeight = getHeight().toFloat()
        }
        Timber.tag("EditorView").d("nw:$nw, nh:$nh, width:${getWidth()},  centerScale:$centerScale, scale:$scale")


        //居中显示
        baseTranX = (getWidth() - centerWidth) / 2f
        baseTranY = (getHeight() - centerHeight) / 2f
        //重置当前触摸点
        touchX = getWidth() / 2f
        touchY = getHeight() / 2f

        // Rebuilds the four snap guides in view coordinates, in this order: left (vertical), top
        // (horizontal), right (vertical), bottom (horizontal). approachAnchor pairs them by index
        // with canvas edge points and treats even indices as vertical, so this order must be kept.
        borderLines.clear()

        val viewX = toViewX(0f)
        val viewY = toViewY(0f)

        val line = Line(PointF(viewX, 0f), PointF(viewX, getHeight().toFloat()))
        val borderLine = Line(PointF(0f, viewY), PointF(getWidth().toFloat(), viewY))


        val viewX2 = toViewX(canvasWidth.toFloat())
        val viewY2 = toViewY(canvasHeight.toFloat())

        val line2 = Line(PointF(viewX2, 0f), PointF(viewX2, getHeight().toFloat()))
        val borderLine2 = Line(PointF(0f, viewY2), PointF(getWidth().toFloat(), viewY2))

        borderLines.add(line)
        borderLines.add(borderLine)
        borderLines.add(line2)
        borderLines.add(borderLine2)
    }

    /**居中显示时的缩放与尺寸*/
    private var centerScale = 1f
    /**
     * Fitted canvas size in view pixels at zoom 1; getBound multiplies it by scale.
     */
    var centerWidth = 0f
        private set
    var centerHeight = 0f
        private set

    /**
     * The canvas size and allScale are read before resetLayout changes the mapping, so each layer
     * can convert its coordinates from the old mapping to the new one.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        val oldWidth = canvasWidth.toFloat()
        val oldHeight = canvasHeight.toFloat()
        val allScale = allScale
        if (!sizeInitialized) {
            sizeInitialized = true
        }
        resetLayout()
        if (layers.isNotEmpty()) {
            for (layer in layers) {
                layer.updateCoordinateSystem(oldWidth, oldHeight, allScale)
            }
        }
    }

    /**
     * Asks every ancestor not to intercept, so a scrolling parent cannot take over a drag that
     * starts on the canvas.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Sends the event to the detector for currFun. The pointer count is recorded first, so
     * listeners see the current isEditMode value.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        isEditMode = event.pointerCount < 2
        val detector = detectors[currFun]
        if (detector != null) {
            return detector.onTouchEvent(event)
        }
        return defaultDetector.onTouchEvent(event)
    }

    fun openHardwareAcc(open: Boolean) {
        if (open) {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * Sets the user pan directly. The translation getters and setters below are overridden to use
     * this pan, so the View itself is never moved.
     */
    fun setTranslation(x: Float, y: Float) {
        translateX = x
        translateY = y
        refresh()
    }

    override fun getTranslationX(): Float {
        return translateX
    }

    override fun getTranslationY(): Float {
        return translateY
    }

    override fun setTranslationX(translationX: Float) {
        translateX = translationX
        refresh()
    }

    override fun setTranslationY(translationY: Float) {
        translateY = translationY
        refresh()
    }

    /**
     * Clamps the zoom to 0.2–10 and keeps canvas point (horizontal, vertical) at the same view
     * position. x and y are computed with the old transform; after the scale changes, the pan is
     * solved so toViewX(horizontal) still equals x. Example: with base offset 0, pan 0,
     * centerScale 1 and scale going from 1 to 2 at horizontal 100: x is 100, the new translateX is
     * 100 - 200 = -100, and toViewX(100) = 200 - 100 = 100.
     */
    fun setScale(scale: Float, horizontal: Float, vertical: Float) {
        val minScale = 0.2f
        val maxScale = 10f
        var newScale = scale
        newScale = if (newScale < minScale) minScale else if (newScale > maxScale) maxScale else newScale
        val x = allTranX + horizontal * allScale
        val y = allTranY + vertical * allScale
        this.scale = newScale
        translateX = x + -horizontal * allScale - baseTranX
        translateY = y + -vertical * allScale - baseTranY
        refresh()
    }

    /**
     * Off the main thread, postInvalidate is used; closeIndicator relies on this when it calls
     * refresh from an IO coroutine.
     */
    fun refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    /**
     * Cancelling the job stops pending coroutines, such as the delayed reset in closeIndicator.
     */
    override fun onDetachedFromWindow() {
        job.cancel()
        super.onDetachedFromWindow()
    }

    val cropLayer: CropLayer?
        get() = null

    /**
     * An exception while drawing is printed and the rest of that frame is skipped.
     */
    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            try {
                drawEditContent(canvas)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private val boundRect: RectF = RectF()

    /**获取画面在父布局中的bound*/
    fun getBound(): RectF {
        val boundWidth = centerWidth * scale
        val boundHeight = centerHeight * scale
        boundPoint.x = toViewX(0f)
        boundPoint.y = toViewY(0f)
        rotatePoint(boundPoint, 0f, boundPoint.x, boundPoint.y, (width / 2).toFloat(), (height / 2).toFloat())
        boundRect.set(boundPoint.x, boundPoint.y, boundPoint.x + boundWidth, boundPoint.y + boundHeight)
        return boundRect
    }

    private val boundPoint = PointF()

    //将点 (point_x, point_y) 绕 (rotate_x, rotate_y) 旋转 degrees 度
    fun rotatePoint(coords: PointF, degrees: Float, point_x: Float, point_y: Float, rotate_x: Float, rotate_y: Float): PointF {
        if (degrees % 360 == 0F) {
            coords.x = point_x
            coords.y = point_y
            return coords
        }
        val dx = (point_x - rotate_x).toDouble()
        val radians = (degrees * Math.PI / 180).toFloat().toDouble()
        val dy = (point_y - rotate_y).toDouble()
        coords.x = (cos(radians) * dx - sin(radians) * dy + rotate_x).toFloat()
        coords.y = (cos(radians) * dy + sin(radians) * dx + rotate_y).toFloat()
        return coords
    }

    /**
     * Guide lines in view coordinates shown while snapping. approachAnchor fills them, clearSignal
     * empties them and drawEditContent draws them.
     */
    private var alignLines = LinkedList<Line>()
    private var borderLines = LinkedList<Line>()
    private val anchorRect = RectF()

    fun clearSignal() {
        alignLines.clear()
        refresh()
    }

    /**
     * 图层移动时吸附到画布边缘与中心，返回修正后的起点与终点
     */
    fun approachAnchor(layer: Layer, start: PointF, end: PointF): Pair<PointF, PointF> {
        // Rebuilt on every call, so only the guides for the latest move are shown.
        alignLines.clear()
        val dx = end.x - start.x
        val dy = end.y - start.y
        // The toolbox padding is converted from dp to view pixels, then to canvas units, and
        // removed from each side so that snapping uses the layer's content edges.
        val padding = DimenUtil.dp2px(context, layer.toolBoxPadding) / allScale
        anchorRect.set(layer.locationRect)
        anchorRect.set(
            anchorRect.left + padding,
            anchorRect.top + padding,
            anchorRect.right - padding,
            anchorRect.bottom - padding
        )
        val leftCenter = PointF(anchorRect.left, anchorRect.height() / 2f + anchorRect.top)
        val topCenter = PointF(anchorRect.width() / 2f + anchorRect.left, anchorRect.top + 0f)
        val rightCenter = PointF(anchorRect.width() + anchorRect.left, anchorRect.height() / 2f + anchorRect.top)
        val bottomCenter = PointF(anchorRect.width() / 2f + anchorRect.left, anchorRect.height() + anchorRect.top)
        val center = PointF(anchorRect.width() / 2f + anchorRect.left, anchorRect.height() / 2f + anchorRect.top)
        val src = floatArrayOf(
            leftCenter.x, leftCenter.y,
            topCenter.x, topCenter.y,
            rightCenter.x, rightCenter.y,
            bottomCenter.x, bottomCenter.y,
            center.x, center.y
        )
        val dst = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        val matrix = Matrix()
        // Rotates the four edge midpoints and the centre by the layer's angle around the rect
        // centre, giving their canvas positions on the rotated layer.
        matrix.setRotate(layer.rotateAngle, anchorRect.centerX(), anchorRect.centerY())
        matrix.mapPoints(dst, src)
        val layerPoints = LinkedList<PointF>()
        layerPoints.add(PointF(dst[0], dst[1]))
        layerPoints.add(PointF(dst[2], dst[3]))
        layerPoints.add(PointF(dst[4], dst[5]))
        layerPoints.add(PointF(dst[6], dst[7]))

        // Edge midpoints of the canvas, listed in the same left, top, right, bottom order as
        // borderLines, so index i here belongs to guide i.
        val canvasLeft = PointF(0f, canvasHeight / 2f)
        val canvasTop = PointF(canvasWidth / 2f, 0f)
        val canvasRight = PointF(canvasWidth.toFloat(), canvasHeight / 2f)
        val canvasBottom = PointF(canvasWidth / 2f, canvasHeight.toFloat())
        val canvasCenter = PointF(canvasWidth / 2f, canvasHeight / 2f)
        val auxPointList = LinkedList<PointF>()
        auxPointList.add(canvasLeft)
        auxPointList.add(canvasTop)
        auxPointList.add(canvasRight)
        auxPointList.add(canvasBottom)

        val newStart = PointF(start.x, start.y)
        val newEnd = PointF(end.x, end.y)
        // 3 dp in view pixels converted to canvas units. Example: 9 px at allScale 0.5 is 18
        // canvas pixels, so the snap zone widens when zoomed out.
        val threshold = DimenUtil.dp2px(context, 3) / allScale
        // borderLines only sets how many edges are tried and their order. When it is empty, before
        // resetLayout has run, there is no edge snapping.
        for (point in layerPoints) {
            for ((indexL, line) in borderLines.withIndex()) {
                val auxPoint = auxPointList[indexL]
                // 偶数下标为竖直边线，奇数下标为水平边线
                if (indexL % 2 == 0) {
                    // The point's position after the move is point.x + dx. When it lands within
                    // the threshold of a canvas edge, start becomes end and end is moved back by
                    // the point's present distance to that edge, so the caller's end - start delta
                    // puts the point exactly on the edge. Example: point.x 10, dx -8, threshold 4:
                    // |2| ≤ 4, so the delta becomes -10 and the point ends at 0.
                    if (abs(point.x + dx - auxPoint.x) <= threshold) {
                        newStart.x = end.x
                        newEnd.x = end.x - (point.x - auxPoint.x)
                        val edgeX = toViewX(auxPoint.x)
                        alignLines.add(Line(PointF(edgeX, 0f), PointF(edgeX, height.toFloat())))
                        // Stops at the first edge this point snaps to; later layer points can
                        // still replace the x result.
                        break
                    }
                } else if (abs(point.y + dy - auxPoint.y) <= threshold) {
                    newStart.y = end.y
                    newEnd.y = end.y - (point.y - auxPoint.y)
                    val edgeY = toViewY(auxPoint.y)
                    alignLines.add(Line(PointF(0f, edgeY), PointF(width.toFloat(), edgeY)))
                    break
                }
            }
        }
        // The centre snap uses half the threshold and is checked after the edges, so it can
        // replace an edge snap on the same axis.
        val centerThreshold = threshold / 2
        if (abs(dst[8] + dx - canvasCenter.x) <= centerThreshold) {
            newStart.x = end.x
            newEnd.x = end.x - (dst[8] - canvasCenter.x)
            val viewX = toViewX(canvasWidth / 2f)
            alignLines.add(Line(PointF(viewX, 0f), PointF(viewX, height.toFloat())))
        }
        if (abs(dst[9] + dy - canvasCenter.y) <= centerThreshold) {
            newStart.y = end.y
            newEnd.y = end.y - (dst[9] - canvasCenter.y)
            val viewY = toViewY(canvasHeight / 2f)
            alignLines.add(Line(PointF(0f, viewY), PointF(width.toFloat(), viewY)))
        }
        return Pair(newStart, newEnd)
    }

    fun drawEditContent(canvas: Canvas) {
        // Nothing is drawn when there are no layers, not even the foreground layer.
        if (layers.isNotEmpty()) {
            var watermarkLayer: WatermarkLayer? = null
            val count = canvas.save()
            //缩放与移动
            canvas.translate(allTranX, allTranY)
            canvas.scale(allScale, allScale)
            var layer: Layer
            for (index in layers.indices) {
                layer = layers[index]
                // The watermark is held back and drawn after the foreground layer, so it stays on
                // top of everything else.
                if (layer is WatermarkLayer) {
                    watermarkLayer = layer
                } else {
                    layer.draw(canvas)
                }
            }
            foregroundLayer.draw(canvas)
            watermarkLayer?.draw(canvas)
            canvas.restoreToCount(count)

            if (currFun == Fun.COLOR) {
                // Sizes are dp divided by allScale, so the loupe looks larger when zoomed out.
                // Example: 40 dp is 120 px; at allScale 0.5 the radius is 240 view pixels.
                circleRadius = (DimenUtil.dp2px(context, 40) / allScale)
                ringWidth = (DimenUtil.dp2px(context, 15) / allScale)
                pickerPaint.strokeWidth = ringWidth

                val x = toX(touchX)
                val y = toY(touchY)
                // The ring colour is sampled from bitmap, the bitmap the view was built with, at
                // the canvas point under the touch, not from the drawn layers. Outside the bitmap
                // the ring is white.
                if (x < 0 || y < 0 || x > bitmap.width || y > bitmap.height) {
                    pickerPaint.color = Color.WHITE
                } else {
                    val pixel = bitmap.getPixel(x.toInt(), y.toInt())
                    val a = Color.alpha(pixel)
                    val r = Color.red(pixel)
                    val g = Color.green(pixel)
                    val b = Color.blue(pixel)
                    pickerPaint.setARGB(a, r, g, b)
                }
                canvas.save()
                pickerRect.set(touchX - circleRadius, touchY - circleRadius, touchX + circleRadius, touchY + circleRadius)
                canvas.drawOval(pickerRect, pickerPaint)
                canvas.drawCircle(touchX, touchY, circleRadius + ringWidth * 0.5f, ringPaint)
                canvas.drawCircle(touchX, touchY, circleRadius - ringWidth * 0.5f, ringPaint)
                // Centres the "＋" on the touch point: x moves back by half the glyph width, and
                // the baseline is placed half the text height minus the descent below the centre.
                val cw = cursorPaint.measureText("＋")
                canvas.drawText("＋", touchX - cw / 2, touchY + ((cursorPaint.fontMetrics.descent - cursorPaint.fontMetrics.ascent) / 2 - cursorPaint.fontMetrics.descent), cursorPaint)
                canvas.restore()
            }

            if (isShowMode) {
                selectedLayer?.let {
                    // Brush preview at the view centre. MODE_MASK_ERASER uses the eraser settings and
                    // MODE_MASK_RESTORE the restore settings. The diameter is 40 plus the brush size,
                    // so the radius is half of that.
                    var radius = 40f
                    when (it.mode) {
                        Layer.MODE_MASK_ERASER -> { // 擦除
                            maskPaint.xfermode = null
                            radius += maskEraserSize
                            maskPaint.alpha = maskEraserAlpha.toInt()
                            if (maskEraserFeather == 0f) {
                                maskPaint.maskFilter = null
                            } else {
                                maskPaint.maskFilter = BlurMaskFilter(maskEraserFeather, BlurMaskFilter.Blur.NORMAL)
                            }
                        }
                        Layer.MODE_MASK_RESTORE -> { // 恢复
                            radius += maskRestoreSize
                            maskPaint.alpha = maskRestoreAlpha.toInt()
                            if (maskRestoreFeather == 0f) {
                                maskPaint.maskFilter = null
                            } else {
                                maskPaint.maskFilter = BlurMaskFilter(maskRestoreFeather, BlurMaskFilter.Blur.NORMAL)
                            }
                        }
                        else -> {
                            maskPaint.maskFilter = null
                            maskPaint.xfermode = null
                            maskPaint.alpha = 255
                        }
                    }
                    val x = width / 2f
                    val y = height / 2f
                    canvas.drawCircle(x, y, radius / 2f, maskPaint)
                }
            }

            if (alignLines.isNotEmpty()) {
                // Lines are drawn in view pixels, and the stroke width is 1 dp divided by
                // allScale.
                linePaint.strokeWidth = (DimenUtil.dp2px(context, 1) / allScale)
                alignLines.forEach {
                    canvas.drawLine(it.startPoint.x, it.startPoint.y, it.endPoint.x, it.endPoint.y, linePaint)
                }
            }
        }
    }

    /**
     * Hides the handles of the current selection and clears it. Then it looks up layerNames[index]
     * and calls select() on the layer with that name. The name list must have an entry for each
     * valid index.
     */
    fun selectLayer(index: Int) {
        selectedLayer?.run {
            isShowLocation = false
            isShowQuadrilateral = false
        }
        selectedLayer = null
        if (layers.size >= index + 1) {
            val layerName = layerNames[index]
            for (i in layers.indices) {
                if (layerName == layers[i].layerName) {
                    layers[i].select()
                    break
                }
            }
        }
        refresh()
    }

    /**
     * Changes only the selection reference; handle flags are left as they are. When invoke is
     * true, the listener gets the layer's index.
     */
    fun selectLayer(layer: Layer, invoke: Boolean) {
        selectedLayer = layer
        if (invoke) {
            onLayerSelectListener?.invoke(layers.indexOf(layer))
        }
    }

    /**
     * Moves the handle and selection flags from the old layer to the new one. Passing null clears
     * the selection and reports -1.
     */
    fun selectLayer(layer: Layer?) {
        selectedLayer?.run {
            isShowLocation = false
            isShowQuadrilateral = false
            isSelect = false
        }
        selectedLayer = layer
        selectedLayer?.run {
            isShowLocation = true
            isShowQuadrilateral = true
            isSelect = true
        }
        onLayerSelectListener?.invoke(layers.indexOf(layer))
        refresh()
    }

    /**
     * The copy is appended on top and selected by addLayer before the add listener runs.
     */
    fun copyLayer(layer: Layer): Layer {
        val copy = layer.copy(layer)
        addLayer(copy)
        onLayerAddListener?.invoke(copy)
        return copy
    }

    /**
     * Appends to the end, which is the top of the drawing order, and selects the new layer. It
     * neither notifies listeners nor redraws.
     */
    fun addLayer(layer: Layer?) {
        // A missing layer (e.g. a failed init) adds nothing.
        if (layer == null) return
        selectedLayer?.run {
            isShowLocation = false
            isShowQuadrilateral = false
            isSelect = false
        }
        layers.add(layer)
        selectedLayer = layer
        selectedLayer?.run {
            isShowLocation = true
            isShowQuadrilateral = true
            isSelect = true
        }
    }

    /**
     * @param isSave
     * - true：与栈顶 StepItem 对比，相同则不入栈
     * - false：直接入栈
     */
    fun addStepItem(slayers: ArrayList<Layer>?, isSave: Boolean) {
        // A missing or empty layer list records nothing and consumes no step number.
        if (slayers == null || slayers.isEmpty()) {
            return
        }
        // StepItem works on a copy of the list, so later adds and removes on slayers do not change
        // the snapshot's membership.
        val cpLayers = CopyOnWriteArrayList<Layer>(slayers)
        val path = projectPath + File.separator + "step-" + ++stepCount
        File(path).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        val stepItem = StepItem(path, this)
        stepItem.transform(cpLayers)
        if (undoStack.size == 0) {
            undoStack.add(stepItem)
            redoStack.clear()
        } else {
            if (isSave) {
                val lastStepItem = undoStack[undoStack.lastIndex]
                if (stepItem != lastStepItem) {
                    undoStack.add(stepItem)
                    redoStack.clear()
                } else {
                    FileUtil.deleteDirectory(path)
                }
            } else {
                undoStack.add(stepItem)
                redoStack.clear()
            }
        }
        // LiveData setValue must run on the main thread.
        undoStackLiveData.value = undoStack
        redoStackLiveData.value = redoStack
    }

    /**
     * Records the layers after a perspective change; unchanged layers add no step.
     */
    fun addPerspectiveStepItem(slayers: ArrayList<Layer>?) {
        addStepItem(slayers, true)
    }

    /**
     * Makes [layer] the current layer without telling the select listener.
     */
    fun setCurrLayer(layer: Layer) {
        selectLayer(layer, false)
    }

    /**
     * Starts (true) or ends (false) perspective editing of the layers.
     */
    fun setStart(start: Boolean) {
        // Ending always returns to DEFAULT, not to prevFun.
        currFun = if (start) Fun.PERSPECTIVE else Fun.DEFAULT
        refresh()
    }

    /**
     * The composed picture at canvas size (as exported), or null when it cannot be made.
     */
    fun buildBitmap(): Bitmap? = save()

    /**
     * Empties both stacks only. Step folders stay on disk, stepCount is kept, and the LiveData are
     * not notified.
     */
    fun clearProject() {
        undoStack.clear()
        redoStack.clear()
    }

    /**
     * The layer at index 0 must be a BackgroundLayer, or the cast throws.
     */
    fun update3DBitmap(backgroundBitmap: Bitmap, foregroundBitmap: Bitmap) {
        if (layers.isEmpty()) {
            return
        }
        (layers[0] as BackgroundLayer).updateSourceBitmap(backgroundBitmap)
        foregroundLayer.updateSourceBitmap(foregroundBitmap)
        refresh()
    }

    /**
     * Removes both layers, which also clears the selection. It then draws base and then overlay,
     * in canvas units, onto a new canvas-sized bitmap, and adds the result as a selected
     * CImageLayer on top. The two source layers are drawn even if they were not in the list.
     */
    fun mergeLayer(base: Layer, overlay: Layer): Layer {
        removeLayer(base)
        removeLayer(overlay)
        val bitmap = Bitmap.createBitmap(
            canvasWidth,
            canvasHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val count = canvas.save()
        base.draw(canvas)
        overlay.draw(canvas)
        canvas.restoreToCount(count)
        val cImageLayer = CImageLayer(this, bitmap).init()
        addLayer(cImageLayer)
        return cImageLayer
    }

    fun updateFgBitmap(fgBitmap: Bitmap?) {
        foregroundLayer.fBitmap = fgBitmap
        refresh()
    }

    /**
     * Hit-tests from the topmost layer down, trying each layer's areas in a fixed order: edit,
     * flip, watermark remove, delete, copy, scale X, scale Y, rotate, zoom, stretch, location. The
     * first hit sets currentMode and returns the layer's type. It returns 0 when nothing is hit or
     * the action is blocked. A layer that is missed sets MODE_IDLE, and the search goes on to the
     * layer below.
     */
    fun selectLayer(event: MotionEvent): Int {
        if (layers.isNotEmpty()) {
            val touchX: Float = toX(event.x)
            val touchY: Float = toY(event.y)
            for (i in layers.size - 1 downTo 0) {
                val layer: Layer = layers[i]
                if (isLocked) {//锁定图层时只处理当前选中的图层
                    if (selectedLayer != layer) {
                        continue
                    }
                }
                if (layer.detectInEditRect(touchX, touchY)) {
                    //文字编辑事件
                    if (!layer.isShowCopy) {
                        // The edit action is allowed only when the layer's isShowCopy flag is set.
                        return 0
                    }
                    moveLayerToTop(layer)
                    onLayerEditListener?.invoke(layer)
                    layer.edit()
                    currentMode = MODE_EDIT
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInFlipRect(touchX, touchY)) {
                    //翻转
                    moveLayerToTop(layer)
                    layer.flip()
                    currentMode = MODE_FLIP
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInDeleteWatermarkRect(touchX, touchY)) {
                    //水印移除事件
                    onWatermarkClickListener?.invoke()
                    return 0
                } else if (layer.detectInDeleteRect(touchX, touchY)) {
                    if (!layer.isShowDelete) {
                        return 0
                    }
                    onLayerRemoveListener?.invoke(layers.indexOf(layer))
                    removeLayer(layer)
                    currentMode = MODE_DELETE
                    // After a delete, index 0 is reported while selectedLayer stays null.
                    onLayerSelectListener?.invoke(0)
                    return layer.layerType
                } else if (layer.detectInCopyRect(touchX, touchY)) {
                    if (!layer.isShowCopy) {
                        return 0
                    }
                    // A copy is refused when memory is low or when the copy listener returns
                    // false; both cases show the same toast. On success the source layer's type is
                    // returned, and the copy sits on top and is selected.
                    if (MemoryUtil.isLowMemory(context)) {
                        ToastUtil.longCenter(R.string.e_memory_low)
                        return 0
                    }
                    val canCopy = onLayerCopyListener?.invoke() ?: true
                    if (!canCopy) {
                        ToastUtil.longCenter(R.string.e_memory_low)
                        return 0
                    } else {
                        moveLayerToTop(copyLayer(layer))
                        currentMode = MODE_COPY
                        return layer.layerType
                    }
                } else if (layer.detectInScaleXHandle(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_SCALE_X
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInScaleYHandle(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_SCALE_Y
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInRotateRect(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_ROTATE
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInZoomRect(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_ZOOM
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInStretchHandle(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_STRETCH
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else if (layer.detectInLocationRect(touchX, touchY)) {
                    moveLayerToTop(layer)
                    selectLayer(layer)
                    currentMode = MODE_MOVE
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return layer.layerType
                } else {
                    if (isLocked) {
                        layer.isShowLocation = true
                    }
                    currentMode = MODE_IDLE
                }
            }
        }
        return 0
    }

    /**
     * The mode is chosen before the selection changes. A tap on a layer that is not selected only
     * selects it (MODE_IDLE). A second tap on a control point gives MODE_PERSPECTIVE, and a tap
     * inside the quadrilateral gives MODE_MOVE.
     */
    fun selectPerspectiveLayer(event: MotionEvent) {
        if (layers.isNotEmpty()) {
            val touchX: Float = toX(event.x)
            val touchY: Float = toY(event.y)
            for (i in layers.size - 1 downTo 0) {
                val layer = layers[i]
                if (isLocked) {//锁定图层时只处理当前选中的图层
                    if (selectedLayer != layer) {
                        continue
                    }
                }
                val layerType = layer.detectInControlPoint(touchX, touchY)
                if (layerType != 0) {
                    currentMode = if (selectedLayer == layer) MODE_PERSPECTIVE else MODE_IDLE
                    selectLayer(layer)
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return
                } else if (layer.detectInQuadrilateral(touchX, touchY)) {
                    currentMode = if (selectedLayer == layer) MODE_MOVE else MODE_IDLE
                    selectLayer(layer)
                    onLayerSelectListener?.invoke(layers.indexOf(layer))
                    return
                } else {
                    if (isLocked) {
                        layer.isShowLocation = true
                    }
                    currentMode = MODE_IDLE
                }
            }
        }
    }

    fun openIndicator() {
        indicator = true
    }

    /**
     * Does nothing if the layer is not in the list. Otherwise it hides the layer's handles, logs
     * an analytics event for text and sticker layers, and removes it. The layer is not released,
     * and the selection is cleared even if another layer was selected.
     */
    fun removeLayer(layer: Layer) {
        if (layers.contains(layer)) {
            layer.run {
                isShowLocation = false
                isShowQuadrilateral = false
                isSelect = false
            }
            if (layer is TextLayer) {
                context?.analysis(R.string.anal_editor, R.string.anal_word, R.string.anal_delete, R.string.anal_click)
            } else if (layer is StickerLayer) {
                context?.analysis(R.string.anal_editor, R.string.anal_sticker, R.string.anal_delete, R.string.anal_click)
            }
            layers.remove(layer)
            selectedLayer = null
        }
    }

    fun removeLayer(index: Int) {
        if (layers.size > index) {
            removeLayer(layers[index])
        }
    }

    /**
     * Recycles both foreground bitmaps and drops the references, so the foreground layer has
     * nothing left to draw.
     */
    fun removeForeground() {
        foregroundLayer.fSourceBitmap?.recycle()
        foregroundLayer.fSourceBitmap = null
        foregroundLayer.fBitmap?.recycle()
        foregroundLayer.fBitmap = null
        refresh()
    }

    /**
     * Background layers and layers with enableSort set to false keep their place. Any other layer
     * is re-appended on top and selected through addLayer.
     */
    fun moveLayerToTop(layer: Layer) {
        if (layer is BackgroundLayer) {
            return
        }

        if (!layer.enableSort) {
            return
        }

        if (layers.isEmpty() || !layers.contains(layer)) {
            return
        }
        layers.remove(layer)
        addLayer(layer)
    }

    /**
     * Despite the name, it selects layer 0 and reports index 0. The list must not be empty.
     */
    fun unSelectAll() {
        selectedLayer?.run {
            isShowLocation = false
            isShowQuadrilateral = false
            isSelect = false
        }
        selectedLayer = layers[0]
        selectedLayer?.run {
            isShowLocation = true
            isShowQuadrilateral = true
            isSelect = true
        }
        onLayerSelectListener?.invoke(0)
        refresh()
    }

    /**
     * 选中第一个图层，不通知选中监听
     */
    fun unSelectAll(index: Int) {
        selectedLayer?.run {
            isShowLocation = false
            isShowQuadrilateral = false
            isSelect = false
        }
        selectedLayer = layers[0]
        selectedLayer?.run {
            isShowLocation = true
            isShowQuadrilateral = true
            isSelect = true
        }
        refresh()
    }

    /**
     * toIndex refers to the list after the removal. Example: [A, B, C, D] moved from 0 to 2 gives
     * [B, C, A, D].
     */
    fun moveLayerPos(fromIndex: Int, toIndex: Int) {
        val layer = layers[fromIndex]
        layers.remove(layer)
        layers.add(toIndex, layer)
        refresh()
    }

    /**
     * 隐藏除当前选中图层以外的图层
     */
    fun hideUnSelectLayer() {
        // Layers are compared by name. With no selection, the comparison is against null, so every
        // layer with a non-null name is hidden.
        for (layer in layers) {
            layer.isHide = layer.layerName != selectedLayer?.layerName
        }
        refresh()
    }

    /**
     * 显示未被选中图层(hideUnSelectLayer 之后使用)
     */
    fun showUnSelectLayer() {
        layers.forEach {
            it.isHide = false
        }
        refresh()
    }

    /**
     * Takes canvas coordinates; points on the edges count as inside.
     */
    fun inDrawable(x: Float, y: Float): Boolean {
        return !(x < 0 || y < 0 || x > canvasWidth || y > canvasHeight)
    }

    /**
     * True when the centre of the layer's rect, moved by end - start, stays strictly inside the
     * canvas. Example: centerX 5 and dx -5 gives 0, which is rejected.
     */
    fun inLimitArea(layer: Layer, start: PointF, end: PointF): Boolean {
        val locationRect = layer.locationRect
        val dx = end.x - start.x
        val dy = end.y - start.y
        return !(locationRect.centerX() + dx <= 0) &&
                !(locationRect.centerX() + dx >= canvasWidth) &&
                !(locationRect.centerY() + dy <= 0) &&
                !(locationRect.centerY() + dy >= canvasHeight)
    }

    /**
     * Same test as inLimitArea, applied to the layer's shapeRect.
     */
    fun shapeInLimitArea(layer: Layer, start: PointF, end: PointF): Boolean {
        val shapeRect = layer.shapeRect
        val dx = end.x - start.x
        val dy = end.y - start.y
        return !(shapeRect.centerX() + dx <= 0) &&
                !(shapeRect.centerX() + dx >= canvasWidth) &&
                !(shapeRect.centerY() + dy <= 0) &&
                !(shapeRect.centerY() + dy >= canvasHeight)
    }

    /**
     * @param isDeleteForeground true 时保留第一个图层，其余图层释放
     */
    fun release(isDeleteForeground: Boolean = true) {
        if (layers.isEmpty()) {
            return
        }
        var foreground: Layer? = null
        // Layer 0 is taken out before the release loop, so it is the one layer kept. With false,
        // every layer is released and the list is left empty.
        if (isDeleteForeground) {
            foreground = layers.removeAt(0)
        }

        for (layer in layers) {
            layer.release()
        }
        layers.clear()
        foreground?.run {
            layers.add(this)
        }

    }

    /**
     * The reset runs on an IO thread after three seconds; refresh then posts the invalidate.
     * Cancelling the job on detach drops a pending reset.
     */
    fun closeIndicator() {
        launch(Dispatchers.IO) {
            delay(3000)
            indicator = false
            refresh()
        }
    }

    /**
     * 修改画板的尺寸
     */
    fun updateCanvasSize(canvasWidth: Int, canvasHeight: Int) {
        val oldWidth = this.canvasWidth.toFloat()
        val oldHeight = this.canvasHeight.toFloat()
        val allScale = allScale

        this.canvasWidth = canvasWidth
        this.canvasHeight = canvasHeight
        resetLayout()
        for (layer in layers) {
            layer.updateCoordinateSystem(oldWidth, oldHeight, allScale)
        }
        refresh()
    }

    /**
     * Renders at canvas resolution with no view zoom or pan. Each layer's delete, location and
     * quadrilateral flags are turned off for its draw and then restored. When removeLayer0 is
     * true, index 0 is skipped. The watermark is drawn after the foreground layer, with its delete
     * and location flags hidden.
     */
    fun save(removeLayer0: Boolean = false): Bitmap? {
        return try {
            val bitmap = Bitmap.createBitmap(
                canvasWidth,
                canvasHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Cleared for the export and left cleared afterwards.
            indicator = false
            canvas.drawColor(Color.TRANSPARENT)
            //这里对每个Layer进行保存,默认导出Bitmap隐藏Layer的一些操作信息
            val size = layers.size
            var i = 0
            var watermarkLayer: WatermarkLayer? = null
            while (i < size) {
                val layer = layers[i]
                if (i == 0 && removeLayer0) { //不保存背景图片到导出图片
                    i++;
                    continue
                }
                if (layer is WatermarkLayer) { //水印图层单独处理
                    watermarkLayer = layer
                } else {
                    val layerDelete = layer.isShowDelete
                    val layerLocation = layer.isShowLocation
                    val layerQuadrilateral = layer.isShowQuadrilateral
                    layer.isShowLocation = false
                    layer.isShowQuadrilateral = false
                    layer.isShowDelete = false
                    layer.draw(canvas)
                    layer.isShowDelete = layerDelete
                    layer.isShowLocation = layerLocation
                    layer.isShowQuadrilateral = layerQuadrilateral
                }
                i++
            }

            foregroundLayer.draw(canvas)

            //水印图案后于其他图案绘制
            val layerDelete = watermarkLayer?.isShowDelete ?: true
            val layerLocation = watermarkLayer?.isShowLocation ?: false
            watermarkLayer?.isShowDelete = false
            watermarkLayer?.isShowLocation = false
            watermarkLayer?.draw(canvas)
            watermarkLayer?.isShowDelete = layerDelete
            watermarkLayer?.isShowLocation = layerLocation

            bitmap
        } catch (exception: Throwable) {
            // Any failure, including running out of memory, leaves the layers as they are and
            // returns null.
            exception.printStackTrace()
            null
        }
    }

    /**
     * Follows the same steps as save: handles hidden for each layer, optional skip of layer 0, and
     * the watermark drawn after the foreground.
     */
    fun saveWithFrame(removeLayer0: Boolean = false): Bitmap? {
        return try {
            val bitmap = Bitmap.createBitmap(
                canvasWidth,
                canvasHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            indicator = false
            //这里对每个Layer进行保存,默认导出Bitmap隐藏Layer的一些操作信息
            val size = layers.size

            var i = 0
            var watermarkLayer: WatermarkLayer? = null
            while (i < size) {
                val layer = layers[i]
                if (i == 0 && removeLayer0) { //不保存背景图片到导出图片
                    i++;
                    continue
                }
                if (layer is WatermarkLayer) {
                    watermarkLayer = layer
                } else {

                    val layerLocation = layer.isShowLocation
                    val layerQuadrilateral = layer.isShowQuadrilateral
                    val layerDelete = layer.isShowDelete

                    layer.isShowDelete = false
                    layer.isShowLocation = false
                    layer.isShowQuadrilateral = false

                    layer.draw(canvas)

                    layer.isShowDelete = layerDelete
                    layer.isShowLocation = layerLocation
                    layer.isShowQuadrilateral = layerQuadrilateral
                }
                i++
            }

            foregroundLayer.draw(canvas)

            //水印图案后于其他图案绘制
            val layerDelete = watermarkLayer?.isShowDelete ?: true
            val layerLocation = watermarkLayer?.isShowLocation ?: false

            watermarkLayer?.isShowDelete = false
            watermarkLayer?.isShowLocation = false

            watermarkLayer?.draw(canvas)

            watermarkLayer?.isShowDelete = layerDelete
            watermarkLayer?.isShowLocation = layerLocation

            bitmap
        } catch (exception: Throwable) {
            exception.printStackTrace()
            null
        }
    }

    /**
     * Reads the pixel of bitmap at the canvas point under touchX/touchY. getPixel throws outside
     * the bitmap, and the catch stores -1. Converting with toInt truncates toward zero, so -0.5
     * still reads column 0.
     */
    fun pickColor() {
        if (selectedLayer == null) {
            return
        }
        try {
            val w = toX(touchX)
            val h = toY(touchY)
            val data = bitmap.getPixel(w.toInt(), h.toInt())
            val result = Color.argb(Color.alpha(data), Color.red(data), Color.green(data), Color.blue(data))
            selectedLayer?.pickedColor = result
        } catch (exception: Throwable) {
            selectedLayer?.pickedColor = -1
        }
    }

    /**
     * Works like pickColor and also passes the colour, or -1 on failure, to onColorChangeListener.
     */
    fun updateColor() {
        if (selectedLayer == null) {
            return
        }
        try {
            val w = toX(touchX)
            val h = toY(touchY)
            val data = bitmap.getPixel(w.toInt(), h.toInt())
            val a = Color.alpha(data)
            val r = Color.red(data)
            val g = Color.green(data)
            val b = Color.blue(data)
            val result = Color.argb(a, r, g, b)
            selectedLayer?.pickedColor = result
            onColorChangeListener?.invoke(result)
        } catch (exception: Throwable) {
            selectedLayer?.pickedColor = -1
            onColorChangeListener?.invoke(-1)
        }
    }

    /**
     * Works like updateColor() and also passes selectedIndex to onColorSelectListener.
     */
    fun updateColor(selectedIndex: Int) {
        if (selectedLayer == null) {
            return
        }
        try {
            val w = toX(touchX)
            val h = toY(touchY)
            val data = bitmap.getPixel(w.toInt(), h.toInt())
            val a = Color.alpha(data)
            val r = Color.red(data)
            val g = Color.green(data)
            val b = Color.blue(data)
            val result = Color.argb(a, r, g, b)
            selectedLayer?.pickedColor = result
            onColorChangeListener?.invoke(result)
            onColorSelectListener?.invoke(selectedIndex, result)
        } catch (exception: Throwable) {
            selectedLayer?.pickedColor = -1
            onColorChangeListener?.invoke(-1)
            onColorSelectListener?.invoke(selectedIndex, -1)
        }
    }

    /** The background's size is the canvas size (a crop changes it), so a restored step brings its size back. */
    private fun restoreCanvasSize() {
        (layers.firstOrNull() as? BackgroundLayer)?.bitmap?.let {
            // If layer 0 is not a BackgroundLayer or has no bitmap, the canvas size and layout are
            // left unchanged.
            canvasWidth = it.width
            canvasHeight = it.height
            resetLayout()
        }
    }

    /**
     * Returns 0 when there is nothing to undo (one item or fewer), 1 when the layers were rebuilt,
     * and -1 when step files are missing or an error occurs. Example: with [S1, S2, S3], S3 moves
     * to redo and the layers are rebuilt from S2. When files are missing, the item has already
     * moved to redo.
     */
    fun undo(): Int {
        try {
            if (undoStack.size <= 1) {
                return 0
            }
            val lastItem = undoStack[undoStack.lastIndex]
            undoStack.remove(lastItem)
            redoStack.add(lastItem)
            if (undoStack.isEmpty()) {
                return 0
            }
            val newItem = undoStack[undoStack.lastIndex]
            if (layersFilesExist(newItem)) {
                // The layer list is replaced entirely, so the selection and all handle states
                // refer to layers that are no longer shown.
                layers.clear()
                newItem.layersData.forEach {
                    layers.add(it.transform(this))
                }
                restoreCanvasSize()
                undoStackLiveData.value = undoStack
                redoStackLiveData.value = redoStack
                refresh()
                return 1
            } else {
                return -1
            }
        } catch (exception: Throwable) {
            exception.printStackTrace()
        }
        return -1
    }

    /**
     * Moves the top of redoStack back onto undoStack and rebuilds the layers from it. The return
     * codes are the same as undo's: 0 when there is nothing to redo, 1 when rebuilt, and -1 when
     * files are missing or an exception occurs.
     */
    fun redo(): Int {
        try {
            if (redoStack.isEmpty()) {
                return 0
            }
            val lastItem = redoStack[redoStack.lastIndex]
            redoStack.remove(lastItem)
            undoStack.add(lastItem)
            if (undoStack.isEmpty()) {
                return 0
            }
            val newItem = undoStack[undoStack.lastIndex]
            if (layersFilesExist(newItem)) {
                layers.clear()
                newItem.layersData.forEach {
                    layers.add(it.transform(this))
                }
                restoreCanvasSize()
                undoStackLiveData.value = undoStack
                redoStackLiveData.value = redoStack
                refresh()
                return 1
            } else {
                return -1
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return -1
    }

    /**
     * A step can be restored only when each background, text, sticker, clipboard and watermark
     * entry has its files on disk and its saved flags set. Other data types are not checked. The
     * loop stops at the first failure.
     */
    private fun layersFilesExist(stepItem: StepItem): Boolean {
        var isExist = true
        val dataArray = stepItem.layersData
        for (i in dataArray.indices) {
            val layerData = dataArray[i]
            if (layerData is BackgroundLayerData) {
                val data = layerData
                if (!File(data.bitmap).exists()
                    || !data.bitmapSaved
                    || !File(data.sourceBitmap).exists()
                    || !data.sourceSaved) {
                    isExist = false
                    break
                }
            } else if (layerData is TextLayerData) {
                val data = layerData
                if (!File(data.maskBitmap).exists()
                    || !data.maskSaved
                ) {
                    isExist = false
                    break
                }
            } else if (layerData is StickerLayerData) {
                val data = layerData
                if (!File(data.bitmap).exists() || !data.bitmapSaved || !File(data.maskBitmap).exists() || !data.maskSaved) {
                    isExist = false
                    break
                }
            } else if (layerData is ClipboardLayerData) {
                val data = layerData
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    isExist = false
                    break
                }
            } else if (layerData is WatermarkLayerData) {
                val data = layerData
                if (!File(data.bitmap).exists() || !data.bitmapSaved) {
                    isExist = false
                    break
                }
            }
        }
        return isExist
    }

    /**
     * 更新画板尺寸
     */
    fun updateCanvas(width: Int, height: Int) {

        val oldWidth = canvasWidth.toFloat()
        val oldHeight = canvasHeight.toFloat()
        val allScale = allScale

        this.canvasWidth = width
        this.canvasHeight = height
        resetLayout()
        for (layer in layers) {
            layer.updateCoordinateSystem(oldWidth, oldHeight, allScale)
        }
        refresh()
    }

    /**
     * Key for the detectors map and for the drawing extras in drawEditContent.
     */
    enum class Fun {
        DEFAULT,
        MASK,
        COLOR,
        PERSPECTIVE,
        CROP,
        GRAFFITI
    }

    /**
     * The MODE_ values are codes for currentMode and are not contiguous. setScale uses its own 0.2
     * and 10 limits, which equal MIN_SCALE and MAX_SCALE.
     */
    companion object {
        const val MAX_SCALE = 10.0f
        const val MIN_SCALE = 0.2f
        const val MODE_COPY = 9
        const val MODE_DELETE = 4
        const val MODE_EDIT = 5
        const val MODE_FLIP = 10
        const val MODE_IDLE = 0
        const val MODE_MOVE = 1
        const val MODE_PERSPECTIVE = 2
        const val MODE_ROTATE = 6
        const val MODE_SCALE_X = 7
        const val MODE_SCALE_Y = 8
        const val MODE_STRETCH = 3
        const val MODE_ZOOM = 13
        /** Layer mode (next to Layer.MODE_MASK_ERASER / RESTORE): a tap hides the similar-coloured area around it. */
        const val MODE_MASK_AUTO_MAGIC_WAND = 17
        const val TAG_THREAD = "TAG-HANDLER-THREAD"
    }
}
