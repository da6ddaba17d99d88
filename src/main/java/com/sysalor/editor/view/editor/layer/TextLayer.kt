/*
 * Renders one editable text item on the editor canvas and handles its gestures. Setters update
 * fields and paints, then call editorView.refresh so the view redraws. draw() rewraps textContent
 * to limitWidth and splits it into lines with splitText. It then measures textBounds, centres them
 * on layoutX/layoutY and derives the location, frame and background rects. Glyphs are laid one by
 * one along an arc path whose sweep is bendValue degrees. The same draw pass also places the
 * handle rects that the detectIn* methods test. Those tests first rotate the touch point back by
 * -rotateAngle, so they rely on a draw having run. transform() copies the state into a
 * TextLayerData.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.sysalor.common.BaseContext
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.TextLayerData
import com.sysalor.editor.view.editor.layer.data.TypefaceFData
import com.sysalor.editor.view.editor.model.TypefaceData
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.view.editor.util.MatrixUtil
import com.sysalor.editor.view.editor.util.TextUtil
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Each construction takes the next layer index from editorView and registers its name in
 * editorView.layerNames. Geometry such as layoutX/layoutY is only centred on the canvas once
 * init() or onSizeChanged runs.
 */
class TextLayer(var editorView: EditorView) : Layer() {

    /**
     * The align and style values are compared as the literals 0, 1 and 2 in the textAlign setter,
     * draw, drawHorizontalText and splitText, so renumbering them would desynchronise those
     * checks.
     */
    companion object {
        const val TEXT_SIZE_DEFAULT = 80f
        const val TEXT_ALIGN_LEFT = 0
        const val TEXT_ALIGN_CENTER = 1
        const val TEXT_ALIGN_RIGHT = 2

        const val STYLE_HORIZONTAL = 0
        const val STYLE_VERTICAL = 1
    }

    // 现在的功能
    var currFun: Fun = Fun.DEFAULT
        set(value) {
            // The field is stored before the two visibility flags are set because both setters
            // read currFun. In TEXT_PERSPECTIVE this gives quadrilateral on and location box off;
            // in every other mode it gives the reverse.
            field = value
            if (value == Fun.TEXT_PERSPECTIVE) {
                isShowQuadrilateral = true
                isShowLocation = false
            } else {
                isShowQuadrilateral = false
                isShowLocation = true
            }
            editorView.refresh()
        }

    //文字背景Rect
    val frameRect = RectF()

    // 文字背景矩形
    val backgroundRect = RectF()

    // 下划线RectF
    val underLineRectF = RectF()

    // 删除线RectF
    val deleteLineRectF = RectF()

    // 弧形
    val bendRectF = RectF()

    // 基准线
    val baseLineRectF = RectF()

    // 删除线
    val deleteLinePath = Path()

    /**
     * Rebuilt for every line by updateTextPath, and every glyph is drawn with drawTextOnPath along
     * it. With bendValue 1 the path is a one-degree arc on a very large circle, which reads as
     * straight text.
     */
    val textPath = Path()

    // 辅助线
    val baseLinePath = Path()

    // 下划线
    val underLinePath = Path()

    /**
     * Scratch point overwritten by each detectIn* call. It holds the touch position rotated back
     * into the layer's unrotated frame.
     */
    val pointF = PointF(0f, 0f)

    /**
     * The factor that scaleTextLayer applied last. The next slider value divides it out, so it
     * replaces the previous factor instead of compounding with it.
     */
    var lastScale = 1f
    /**
     * Multiplicative scale applied with canvas.scale around the locationRect centre while drawing
     * text. flip() negates these together with flipScale to mirror the layer.
     */
    var scaleX = 1f
    var scaleY = 1f

    /**
     * Arc sweep in degrees handed to Path.arcTo. 1 counts as straight, and setTextBendValue maps 0
     * to 1. The sign picks whether the circle lies below the baseline (positive) or above it
     * (negative).
     */
    var bendValue = 1f

    /**
     * Base face used whenever the bold or italic setters rebuild the paint typeface.
     * setTextTypefaceData replaces it.
     */
    var typefaceData = TypefaceData(Typeface.DEFAULT, "fontdefault0001", "", 0, false)

    private val translucentPaint = Paint()
    private val accentPaint = Paint()
    private val secondaryAccentPaint = Paint()
    /**
     * Drawn with FILL_AND_STROKE just before textPaint for each glyph, but only when
     * textStrokeWidth is not 0. The outline therefore sits beneath the fill.
     */
    private val textStrokePaint = Paint()
    private val textPaint = Paint()
    private val underlinePaint = Paint()
    private val deleteLinePaint = Paint()
    private val framePaint = Paint()
    private val backgroundPaint = Paint()

    /**
     * Lines of textContent before width wrapping. measureLimitWidth, setStyleVertical and stretch
     * use them to find the widest unwrapped line.
     */
    private val originalTexts = ArrayList<String>()

    // 文字的显示内容
    private val textContents = ArrayList<String>()

    /**
     * Size of the laid-out block from the style measurement in draw, then moved so its centre sits
     * on layoutX/layoutY. The path, underline and alignment maths all read it.
     */
    private val textBounds = RectF()

    // 0: 横向  1: 纵向
    private var style = STYLE_HORIZONTAL

    // 文字内容
    private var textContent = ""

    /**
     * Read-only access to the raw content. Callers change it through setText, which also
     * remeasures limitWidth.
     */
    val text: String
        get() = textContent

    // 字体大小
    var textSize: Float = TEXT_SIZE_DEFAULT / editorView.allScale
        set(value) {
            // Sizes below 20 are raised to 20, so setting 12 stores 20. The initial value
            // TEXT_SIZE_DEFAULT / allScale does not pass through this setter, so it can start
            // below 20 when allScale exceeds 4.
            var size = value
            if (size < 20f) {
                size = 20f
            }
            field = size
            textStrokePaint.textSize = size
            textPaint.textSize = field
            editorView.refresh()
        }

    // 字体颜色
    private var textColorValue = Color.WHITE

    val textColor: Int
        get() = textColorValue

    // 字体透明度, 范围0-255
    private var textAlpha = 255

    /**
     * Alpha starts at 0, so the strike line is built and drawn but invisible until
     * setTextDeleteLineAlpha raises it.
     */
    private var deleteLineColor = Color.BLACK
    private var deleteLineAlpha = 0
    private var deleteLineWidth = 1f
    private var deleteLineMargin = 0f

    /**
     * Padding is added on each side of textBounds to form locationRect, frameRect and
     * backgroundRect. Frame alpha starts at 0, so no frame shows by default.
     */
    private var framePadding = 15
    private var frameColor = Color.WHITE
    private var frameAlpha = 0
    private var frameWidth = 10f

    var textBackgroundColor = Color.WHITE
        set(value) {
            // Paint.color also carries an alpha channel, so the separately kept background alpha
            // is reapplied after the colour is set.
            field = value
            backgroundPaint.color = value
            backgroundPaint.alpha = textBackgroundAlpha
            editorView.refresh()
        }

    /**
     * Starts at 0, which keeps the background round rect transparent until a caller sets an alpha.
     */
    var textBackgroundAlpha = 0
        set(value) {
            field = value
            backgroundPaint.alpha = value
            editorView.refresh()
        }

    /**
     * One corner radius is shared by the background, the frame and the selection outline drawn in
     * draw.
     */
    var textBackgroundCorner = 10
        set(value) {
            field = value
            editorView.refresh()
        }

    var strokeColor = Color.BLACK
        private set

    /**
     * Applied straight to textStrokePaint. setTextStrokeColor reapplies it because setting the
     * colour replaces the paint's alpha.
     */
    var textStrokeAlpha = 255
        set(value) {
            field = value
            textStrokePaint.alpha = value
            editorView.refresh()
        }

    /**
     * A width of exactly 0 makes draw skip the stroke pass entirely, not just draw a hairline.
     */
    var textStrokeWidth = 0f
        set(value) {
            field = value
            textStrokePaint.strokeWidth = value
            editorView.refresh()
        }

    var isBold = false
        set(value) {
            // The field is assigned first, so the isBold check below sees the new value. The style
            // is combined with typefaceData.typeface, the stored base face, rather than with the
            // paint's current face. Both the fill and stroke paints get the same result.
            field = value
            val typeface = if (value && isItalic) {
                Typeface.create(typefaceData.typeface, Typeface.BOLD_ITALIC)
            } else {
                if (isBold) {
                    Typeface.create(typefaceData.typeface, Typeface.BOLD)
                } else if (isItalic) {
                    Typeface.create(typefaceData.typeface, Typeface.ITALIC)
                } else {
                    Typeface.create(typefaceData.typeface, Typeface.NORMAL)
                }
            }
            textPaint.typeface = typeface
            textStrokePaint.typeface = typeface
            editorView.refresh()
        }

    var isItalic = false
        set(value) {
            // Mirrors the isBold setter. The new value is stored first so isItalic reads it, and
            // the face comes from typefaceData.typeface.
            field = value
            val typeface = if (isBold && value) {
                Typeface.create(typefaceData.typeface, Typeface.BOLD_ITALIC)
            } else {
                if (isBold) {
                    Typeface.create(typefaceData.typeface, Typeface.BOLD)
                } else if (isItalic) {
                    Typeface.create(typefaceData.typeface, Typeface.ITALIC)
                } else {
                    Typeface.create(typefaceData.typeface, Typeface.NORMAL)
                }
            }
            textPaint.typeface = typeface
            textStrokePaint.typeface = typeface
            editorView.refresh()
        }

    // 下划线
    internal var underlineColor = Color.BLACK
    /**
     * Alpha starts at 0, so the underline arc is built for each line but stays invisible by
     * default.
     */
    internal var underlineAlpha = 0
    internal var underlineWidth = 10f
    internal var underlineMargin = 0f

    // 阴影
    internal var shadowX = 0f
    /**
     * Offsets and blur radius go to setShadowLayer on both text paints. The shadow only shows when
     * isOpenShadow is true.
     */
    internal var shadowY = 0f
    internal var shadowRadius = 15f

    var shadowColor = Color.BLACK
        private set

    /**
     * When false, each shadow setter passes radius 0 to setShadowLayer, which on Android removes
     * the shadow layer rather than drawing a hard one.
     */
    var isOpenShadow = false

    /**
     * Called by edit() with this layer, so the host can open a text editor for it.
     */
    internal var onTextNeedEditListener: ((TextLayer) -> Unit)? = null

    // 对齐
    var textAlign = TEXT_ALIGN_CENTER
        set(value) {
            // Only 1 and 2 are kept. Every other value, for example 5 or -1, becomes 0 (left).
            var align = 0
            if (value != 0) {
                if (value != 1) {
                    if (value == 2) {
                        align = 2
                    }
                } else {
                    align = 1
                }
            }
            field = align
            editorView.refresh()
        }

    // 记录路径的偏移位置
    var pathOffsetX = 0f
    /**
     * Filled by updateTextPath for bent horizontal text so the glyph arc is centred on textBounds.
     * drawUnderLine and drawDeleteLine translate by the same offset so the lines stay under the
     * glyphs.
     */
    var pathOffsetY = 0f

    /**
     * Centre of the text block in canvas coordinates. init() puts it at the canvas centre, and
     * translate() moves it by the drag delta.
     */
    var layoutX = 0f
    var layoutY = 0f

    // 列间距
    internal var colSpacing = 0f

    // 行间距
    internal var rowSpacing = 0f

    // 最大字符
    var maxLength = 0

    // 多行总的显示行数
    var lineSize = 0

    /**
     * Width of the text block, also used as the arc length of the text path. The radius is
     * arcL*180/(|bendValue|*π), so a sweep of bendValue degrees spans exactly arcL. For example,
     * arcL 314.16 with bendValue 180 gives radius 100.
     */
    var arcL = 0f

    /**
     * Wrap width used by draw. measureLimitWidth, setStyleVertical, setTextBendValue and stretch
     * each rewrite it.
     */
    var limitWidth = 0f

    // true: 拉伸上限为整段文字宽度
    private var isVerticalStyle = false

    override var pickedColor: Int = 0
        set(value) {
            // Routes the colour to the attribute being edited in the current mode.
            // TEXT_PERSPECTIVE and DEFAULT both fall through to the text colour.
            field = value
            when (currFun) {
                Fun.DEFAULT -> setTextColor(value)
                Fun.TEXT_UNDERLINE -> setTextUnderlineColor(pickedColor)
                Fun.TEXT_FRAME -> setTextFrameColor(pickedColor)
                Fun.TEXT_STROKE -> setTextStrokeColor(pickedColor)
                Fun.TEXT_SHADOW -> setTextShadowColor(pickedColor)
                Fun.TEXT_BG_COLOR -> textBackgroundColor = pickedColor
                else -> setTextColor(value)
            }
        }

    override var isShowQuadrilateral: Boolean = false
        set(value) {
            // Outside TEXT_PERSPECTIVE the flag is forced off. Inside it, turning the flag on or
            // off also hides the location box. The two setters cannot recurse forever: this one
            // only calls isShowLocation in perspective mode, where that setter calls nothing back.
            var show = value
            if (currFun == Fun.TEXT_PERSPECTIVE) {
                isShowLocation = false
            } else {
                show = false
            }
            field = show
        }

    override var isShowLocation: Boolean = false
        set(value) {
            // In TEXT_PERSPECTIVE the location box is forced off. In any other mode the
            // quadrilateral is cleared as a side effect, whatever value is passed.
            var show = value
            if (currFun == Fun.TEXT_PERSPECTIVE) {
                show = false
            } else {
                isShowQuadrilateral = false
            }
            field = show
        }

    // 图层名字
    final override var layerName: String

    /**
     * Increments the shared counter before reading it, so a layerIndex of 3 becomes 4 and this
     * layer is named "TextLayer-4".
     */
    init {
        editorView.layerIndex = editorView.layerIndex + 1
        layerName = "TextLayer-" + editorView.layerIndex
    }

    /**
     * Identifies this layer as text to code that handles layers generically, and transform()
     * stores it in the snapshot.
     */
    override var layerType: Int = TYPE_TEXT

    /**
     * A fixed 500x500 transparent bitmap. draw() builds a matrix that stretches it over
     * locationRect plus a margin, so its pixel size does not follow the text.
     */
    override var maskBitmap: Bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)

    override var blendMode: Int = -1
        set(value) {
            // Converts the stored integer through BlendUtil into the xfermode of blendPaint.
            // draw() uses that paint for the outer saveLayer, which composites the whole layer
            // onto the canvas.
            field = value
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    /**
     * Handle rects are placed in the unrotated frame by draw() while the location box is shown.
     * The hit tests compare touches against their centres.
     */
    private val leftBottomRect = Rect()
    private val deleteRect = Rect()
    private val zoomRect = Rect()
    private val rotateRect = Rect()
    private val scaleXRect = Rect()
    private val scaleYRect = Rect()
    private val stretchRect = Rect()
    private val shapeDeleteRect = Rect()
    private val shapeRotateRect = Rect()
    private val shapeZoomRect = Rect()

    /**
     * When false, the close icon is not drawn and detectInDeleteRect returns false.
     */
    var enableDelete = true

    /**
     * This block runs after the property initializers above it, so textSize and the colour and
     * alpha fields already hold their defaults when copied into the paints. Text paints use
     * Paint.Align.LEFT because every glyph's horizontal offset along the path is computed by hand.
     */
    init {
        editorView.layerNames.add(layerName)
        textPaint.color = textColorValue
        textPaint.textSize = textSize
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.isDither = true
        textStrokePaint.style = Paint.Style.FILL_AND_STROKE
        textStrokePaint.color = strokeColor
        textStrokePaint.alpha = textStrokeAlpha
        textStrokePaint.textSize = textSize
        textStrokePaint.strokeWidth = textStrokeWidth
        textStrokePaint.isAntiAlias = true
        textStrokePaint.textAlign = Paint.Align.LEFT
        underlinePaint.color = underlineColor
        underlinePaint.style = Paint.Style.STROKE
        underlinePaint.alpha = underlineAlpha
        underlinePaint.strokeWidth = underlineWidth
        underlinePaint.isAntiAlias = true
        deleteLinePaint.color = deleteLineColor
        deleteLinePaint.style = Paint.Style.STROKE
        deleteLinePaint.alpha = deleteLineAlpha
        deleteLinePaint.strokeWidth = deleteLineWidth
        deleteLinePaint.isAntiAlias = true
        framePaint.color = frameColor
        framePaint.style = Paint.Style.STROKE
        framePaint.alpha = frameAlpha
        framePaint.strokeWidth = frameWidth
        framePaint.isAntiAlias = true
        framePaint.isDither = true
        backgroundPaint.color = textBackgroundColor
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.alpha = textBackgroundAlpha
        backgroundPaint.isAntiAlias = true
        // Both accent paints resolve the same app colour through the application-wide context, not
        // through editorView's context.
        accentPaint.color = ContextCompat.getColor(BaseContext.instance.context, R.color.e_app_accent)
        accentPaint.style = Paint.Style.FILL
        accentPaint.isAntiAlias = true
        secondaryAccentPaint.color = ContextCompat.getColor(BaseContext.instance.context, R.color.e_app_accent)
        secondaryAccentPaint.style = Paint.Style.FILL
        secondaryAccentPaint.isAntiAlias = true
        translucentPaint.color = Color.WHITE
        translucentPaint.alpha = 128
        translucentPaint.style = Paint.Style.FILL
        translucentPaint.isAntiAlias = true
        // Binds the inherited canvas to maskBitmap.
        canvas.setBitmap(maskBitmap)
        canvas.drawColor(Color.TRANSPARENT)
    }

    /**
     * Icon bitmaps are decoded once per layer. They are declared after the init blocks but are
     * ready before any draw call.
     */
    private val editBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_edit)
    private val closeBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
    private val rotateBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
    private val zoomBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)
    private val hBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_h)
    private val vBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_v)
    private val stretchBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_stretch)

    /**
     * Reports the flag of the stored typeface data, which may differ from the paint's face if
     * setTypeface was given another one.
     */
    val fontIsVip: Boolean
        get() = typefaceData.isVip

    /**
     * For a slider factor above 1 this returns 1 minus it, so lastScale 1.4 gives -0.4. Otherwise
     * it returns 1.
     */
    val lastScaleValue: Float
        get() = if (lastScale > 1f) 1 - lastScale else 1f

    val typeFace: Typeface?
        get() = textPaint.typeface

    /**
     * The typeface id of the stored base face, taken from typefaceData like fontIsVip.
     */
    val typefaceId
        get() = typefaceData.typefaceId

    // 删除线和辅助线的弧形路径
    private fun updateDeleteLinePath(ascent: Float) {
        // Built from underLineRectF, so updateUnderLinePath must run first for the same line, as
        // both draw loops do. The baseline oval is the underline oval grown (bend > 0) or shrunk
        // (bend < 0) by half the ascent plus the underline margin. The strike oval is then moved
        // back inward by deleteLineMargin.
        deleteLinePath.reset()
        baseLinePath.reset()
        val startAngle: Float
        if (bendValue > 0) {
            startAngle = 270f
            val half = ascent / 2
            deleteLineRectF.set(
                underLineRectF.left - half - underlineMargin + deleteLineMargin,
                underLineRectF.top - half - underlineMargin + deleteLineMargin,
                underLineRectF.right + half + underlineMargin - deleteLineMargin,
                underLineRectF.bottom + half + underlineMargin - deleteLineMargin
            )
            baseLineRectF.set(
                underLineRectF.left - half - underlineMargin,
                underLineRectF.top - half - underlineMargin,
                underLineRectF.right + half + underlineMargin,
                underLineRectF.bottom + half + underlineMargin
            )
        } else {
            startAngle = 90f
            val half = ascent / 2
            deleteLineRectF.set(
                underLineRectF.left + half + underlineMargin - deleteLineMargin,
                underLineRectF.top + half + underlineMargin - deleteLineMargin,
                underLineRectF.right - half - underlineMargin + deleteLineMargin,
                underLineRectF.bottom - half - underlineMargin + deleteLineMargin
            )
            baseLineRectF.set(
                underLineRectF.left + half + underlineMargin,
                underLineRectF.top + half + underlineMargin,
                underLineRectF.right - half - underlineMargin,
                underLineRectF.bottom - half - underlineMargin
            )
        }
        // Starting at startAngle - bend/2 centres the sweep on the top (270°) or bottom (90°) of
        // the oval. A bend of 60 at 270 covers 240° to 300°.
        deleteLinePath.arcTo(deleteLineRectF, startAngle - bendValue * 1f / 2, bendValue)
        baseLinePath.arcTo(baseLineRectF, startAngle - 1f * bendValue / 2, bendValue)
    }

    // 文字所沿的弧形路径
    private fun updateTextPath(baseline: Float, ascent: Float) {
        // The oval for a positive bend starts at the baseline, so its top point touches the
        // baseline. For a negative bend the oval ends at baseline - ascent.
        textPath.reset()
        // With bendValue 1 the radius is about 57.3 × arcL, so the one-degree arc is nearly flat
        // over the text width. That is why 1 serves as the straight setting.
        val radius = (arcL * 180f / abs(bendValue * Math.PI)).toFloat()
        val startAngle: Float
        if (bendValue > 0) {
            startAngle = 270f
            bendRectF.set(
                textBounds.centerX() - radius,
                baseline,
                textBounds.centerX() + radius,
                2 * radius + baseline
            )
        } else {
            bendRectF.set(
                textBounds.centerX() - radius,
                baseline - 2 * radius - ascent,
                textBounds.centerX() + radius,
                baseline - ascent
            )
            startAngle = 90f
        }
        textPath.arcTo(bendRectF, startAngle - bendValue * 1f / 2, bendValue)
        // Only applies to bent horizontal text, and only once baseLinePath exists. It reads
        // baseLinePath from the updateDeleteLinePath call just before it. The offset moves the
        // arc's centre onto the centre of textBounds, and it is kept for the line drawers.
        if (!baseLinePath.isEmpty && bendValue != 1f && style == 0) {
            val baseLineBounds = RectF()
            baseLinePath.computeBounds(baseLineBounds, true)
            pathOffsetX = textBounds.centerX() - baseLineBounds.centerX()
            pathOffsetY = textBounds.centerY() - baseLineBounds.centerY()
            textPath.offset(pathOffsetX, pathOffsetY)
        }
    }

    // 下划线的弧形路径
    private fun updateUnderLinePath(baseline: Float, ascent: Float) {
        // Mirrors updateTextPath with the same radius. For a positive bend the oval is shrunk
        // inward by underlineMargin. For a negative bend it is grown by ascent plus margin so the
        // line falls on the far side of the glyphs.
        underLinePath.reset()
        val radius = (arcL * 180f / abs(bendValue * Math.PI)).toFloat()
        val startAngle: Float
        if (bendValue > 0) {
            startAngle = 270f
            underLineRectF.set(
                textBounds.centerX() - radius + underlineMargin,
                underlineMargin + baseline,
                textBounds.centerX() + radius - underlineMargin,
                2 * radius + baseline - underlineMargin
            )
        } else {
            underLineRectF.set(
                textBounds.centerX() - radius - ascent - underlineMargin,
                baseline - (radius + ascent) * 2 - underlineMargin,
                textBounds.centerX() + radius + ascent + underlineMargin,
                baseline + underlineMargin
            )
            startAngle = 90f
        }
        underLinePath.arcTo(underLineRectF, startAngle - 1f * bendValue / 2, bendValue)
    }

    /**
     * Both drag points are rotated in place into the unrotated frame, so the caller's PointF
     * objects are changed. Only the delta moves the control point chosen by the last
     * detectInControlPoint.
     */
    override fun changePerspective(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }

    /**
     * The offset is applied only for bent text, the same condition under which updateTextPath
     * moved the text path.
     */
    private fun drawDeleteLine(canvas: Canvas) {
        canvas.save()
        if (bendValue != 1f && bendValue != 0f) {
            canvas.translate(pathOffsetX, pathOffsetY)
        }
        canvas.drawPath(deleteLinePath, deleteLinePaint)
        canvas.restore()
    }

    /**
     * Clears the shape mask. shapeMatrix and shapeRect keep their values until setShapeMask sets
     * up a new one.
     */
    override fun deleteShape() {
        shapeBitmap = null
        editorView.refresh()
    }

    /**
     * Besides returning the hit index, this selects that control point on the quadrilateral, so
     * the next changePerspective drag moves it.
     */
    override fun detectInControlPoint(x: Float, y: Float): Int {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val controlPoint = quadrilateral.inControlPoint(pointF.x, pointF.y, editorView.allScale)
        quadrilateral.selectControlPoint(controlPoint)
        return controlPoint
    }

    /**
     * The touch counts as a hit when it lies within 40 / allScale of the close icon's centre, for
     * example 20 units at allScale 2. It only applies while the box is shown and deletion is
     * enabled.
     */
    override fun detectInDeleteRect(x: Float, y: Float): Boolean {
        var inRect = false
        if (isShowLocation && enableDelete) {
            pointF.set(x, y)
            EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
            if (EditorUtil.pointToPoint(
                    pointF.x, pointF.y,
                    deleteRect.centerX().toFloat(), deleteRect.centerY().toFloat()
                ) <= 40 / editorView.allScale
            ) {
                inRect = true
            }
        }
        return inRect
    }

    /**
     * The edit icon sits outside the bottom-left corner. It uses the same 40 / allScale radius
     * against the position from the last draw.
     */
    override fun detectInEditRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            leftBottomRect.centerX().toFloat(), leftBottomRect.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Uses the quadrilateral, which draw() rebuilds from locationRect each pass. A
     * perspective-warped box is therefore tested by its warped outline.
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(pointF.x, pointF.y)
    }

    /**
     * The rotate icon sits outside the top-right corner and uses the same 40 / allScale radius as
     * the other layer handles.
     */
    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            rotateRect.centerX().toFloat(), rotateRect.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * The horizontal-scale icon sits halfway between the delete and edit icons, on the left edge.
     */
    override fun detectInScaleXHandle(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            scaleXRect.centerX().toFloat(), scaleXRect.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * The vertical-scale icon sits halfway between the delete and rotate icons, on the top edge.
     */
    override fun detectInScaleYHandle(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            scaleYRect.centerX().toFloat(), scaleYRect.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Shape handles use their own rotation, shapeRotateAngle, and a radius of 15dp / allScale.
     * Delete is tested at the top-left corner of shapeRect, rotate at the top-right and zoom at
     * the bottom-right.
     */
    override fun detectInShapeDeleteRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
        val radius = DimenUtil.dp2px(editorView.context, 15) / editorView.allScale
        return EditorUtil.pointToPoint(pointF.x, pointF.y, shapeRect.left, shapeRect.top) <= radius
    }

    /**
     * Plain containment test after rotating the touch back by shapeRotateAngle around the shape's
     * centre.
     */
    override fun detectInShapeRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
        return shapeRect.contains(pointF.x, pointF.y)
    }

    override fun detectInShapeRotateRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
        val radius = DimenUtil.dp2px(editorView.context, 15) / editorView.allScale
        return EditorUtil.pointToPoint(pointF.x, pointF.y, shapeRect.right, shapeRect.top) <= radius
    }

    override fun detectInShapeZoomRect(x: Float, y: Float): Boolean {
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
        val radius = DimenUtil.dp2px(editorView.context, 15) / editorView.allScale
        return EditorUtil.pointToPoint(pointF.x, pointF.y, shapeRect.right, shapeRect.bottom) <= radius
    }

    /**
     * Stretch is only offered for straight text (bendValue 1), matching draw(), which only shows
     * the stretch icon in that case.
     */
    override fun detectInStretchHandle(x: Float, y: Float): Boolean {
        var inRect = false
        if (isShowLocation && bendValue == 1f) {
            pointF.set(x, y)
            EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
            if (EditorUtil.pointToPoint(
                    pointF.x, pointF.y,
                    stretchRect.centerX().toFloat(), stretchRect.centerY().toFloat()
                ) <= 40 / editorView.allScale
            ) {
                inRect = true
            }
        }
        return inRect
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!isShowLocation) {
            return false
        }
        pointF.set(x, y)
        EditorUtil.rotatePoint(pointF, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return EditorUtil.pointToPoint(
            pointF.x, pointF.y,
            zoomRect.centerX().toFloat(), zoomRect.centerY().toFloat()
        ) <= 40 / editorView.allScale
    }

    /**
     * Each pass rewraps and remeasures the text, rebuilds the rects and quadrilateral, and draws
     * the content inside blend layers. It then draws the overlays and positions the handles used
     * by the next hit tests.
     */
    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }
        val content = textContent
        val limitWidth = this.limitWidth
        // The widest glyph sets a floor for wrapping. A character is never pushed to a new line
        // while the running width is within that floor, so even limitWidth 0 still yields one
        // character per line.
        var maxCharWidth = textPaint.measureText("1")
        for (char in content) {
            val charWidth = textPaint.measureText(char.toString())
            if (charWidth > maxCharWidth) {
                maxCharWidth = charWidth
            }
        }
        // 按限制宽度重新折行
        val lines = Regex("\n").split(Regex("\r").replace(content, ""), 0).toTypedArray()
        // Lines that fit are copied whole. Longer ones are rebuilt one character at a time.
        val sbNewText = StringBuilder()
        for (line in lines) {
            if (textPaint.measureText(line) <= limitWidth) {
                sbNewText.append(line)
            } else {
                var lineWidth = 0f
                var i = 0
                while (i != line.length) {
                    val char = line[i]
                    lineWidth = textPaint.measureText(char.toString()) + lineWidth
                    // On overflow a newline is added and i is stepped back, so the same character
                    // starts the next line with the width reset. With limitWidth 100 and 30-wide
                    // glyphs, "abcd" becomes "abc\nd".
                    if (!(lineWidth <= limitWidth) && !(lineWidth <= maxCharWidth)) {
                        sbNewText.append("\n")
                        i--
                        lineWidth = 0f
                    } else {
                        sbNewText.append(char)
                    }
                    i++
                }
            }
            // Every source line gets a terminator. The next check removes the last one unless the
            // content itself ended with a newline, so "ab" comes back as "ab" and empty content
            // comes back empty.
            sbNewText.append("\n")
        }
        if (!content.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length - 1)
        }
        // The wrapped text replaces textContents, the list both drawing branches iterate.
        // textContent itself stays unwrapped.
        splitText(textContents, sbNewText.toString())
        // Reset here because measureHorizontalText only raises maxLength and relies on starting
        // from zero.
        maxLength = 0
        when (style) {
            // Style 1 gives every character the same cell width: the widest glyph (+6 when italic)
            // plus colSpacing. With cells of 40, colSpacing 10 and a longest line of 3 characters,
            // arcL is 150.
            1 -> {
                textBounds.set(0f, 0f, 0f, 0f)
                val fontMetrics = textPaint.fontMetricsInt
                val lineHeight = abs(fontMetrics.top).toFloat() + abs(fontMetrics.bottom)
                maxLength = 0
                lineSize = textContents.size
                val count = lineSize
                var maxWidth = 0f
                for (i in 0 until count) {
                    val line = textContents[i]
                    maxLength = max(line.length, maxLength)
                    val width = TextUtil.measureMaxWidth(line, textPaint)
                    if (width >= maxWidth) {
                        maxWidth = width
                    }
                }
                arcL = ((if (isItalic) maxWidth + 6f else maxWidth) + colSpacing) * maxLength
                textBounds.set(0f, 0f, arcL, (lineHeight + rowSpacing) * lineSize)
            }
            else -> measureHorizontalText()
        }
        // Centres the block on layoutX/layoutY. For example, a 200x80 block at (500, 400) spans
        // 400..600 by 360..440.
        textBounds.offset(layoutX - textBounds.width() / 2, layoutY - textBounds.height() / 2)
        // For bent text the box is joined with the baseline arc bounds and enlarged by 1.2x and
        // 1.5x to cover curved glyphs. baseLinePath here is still the arc built for the last line
        // of the previous draw pass, because the line loop below rebuilds it.
        if (bendValue != 1f && !baseLinePath.isEmpty) {
            val baseLineBounds = RectF()
            baseLinePath.computeBounds(baseLineBounds, true)
            EditorUtil.addRectF(textBounds, baseLineBounds)
            EditorUtil.scaleRect(textBounds, 1.2f, 1.5f)
        }
        // The three rects share the padded textBounds and are scaled by scaleX/flipScale[0] and
        // scaleY/flipScale[1]. After a flip both values change sign together, so the rects stay
        // un-mirrored and only the canvas scale in the text pass mirrors the glyphs.
        locationRect.set(
            textBounds.left - framePadding,
            textBounds.top - framePadding,
            textBounds.right + framePadding,
            textBounds.bottom + framePadding
        )
        EditorUtil.scaleRect(locationRect, scaleX / flipScale[0], scaleY / flipScale[1])
        frameRect.set(
            textBounds.left - framePadding,
            textBounds.top - framePadding,
            textBounds.right + framePadding,
            textBounds.bottom + framePadding
        )
        EditorUtil.scaleRect(frameRect, scaleX / flipScale[0], scaleY / flipScale[1])
        backgroundRect.set(
            textBounds.left - framePadding,
            textBounds.top - framePadding,
            textBounds.right + framePadding,
            textBounds.bottom + framePadding
        )
        EditorUtil.scaleRect(backgroundRect, scaleX / flipScale[0], scaleY / flipScale[1])
        // perspectiveFlag is consumed by this call and reset to -1 below, so a flag from
        // setTextPerspective affects only one draw.
        quadrilateral.set(perspectiveFlag, locationRect)
        matrix.reset()
        // Maps the 500-pixel mask onto locationRect plus a margin of 200 / allScale, centred. A
        // 300x100 rect at allScale 1 gives scales of 1.0 and 0.6, shifted up and left by 100.
        val maskPadding = 200 / editorView.allScale
        matrix.postScale(
            (locationRect.width() + maskPadding) / maskBitmap.width,
            (locationRect.height() + maskPadding) / maskBitmap.height
        )
        matrix.postTranslate(locationRect.left - maskPadding / 2f, locationRect.top - maskPadding / 2f)
        perspectiveFlag = -1

        // Everything up to the matching restoreToCount goes into this layer. It is composited onto
        // the canvas with blendPaint's xfermode.
        val blendLayer = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)
        // In multiply blend mode, a white fill over the canvas area is laid down inside the blend
        // layer before the text.
        if (blendMode == Mode_MULTIPLY) {
            val whiteLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            updateMatrix(canvas)
            canvas.drawColor(Color.WHITE)
            canvas.restoreToCount(whiteLayer)
        }
        // A second layer, under layerPaint, that holds the background, frame, text, mask and
        // shape.
        val contentLayer = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)
        canvas.save()
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        // Background and frame are rotated around the frame centre but not canvas-scaled, because
        // their rects already include scaleX and scaleY.
        canvas.rotate(rotateAngle, frameRect.centerX(), frameRect.centerY())
        updateMatrix(canvas)
        canvas.drawRoundRect(
            backgroundRect,
            textBackgroundCorner.toFloat(),
            textBackgroundCorner.toFloat(),
            backgroundPaint
        )
        canvas.drawRoundRect(
            frameRect,
            textBackgroundCorner.toFloat(),
            textBackgroundCorner.toFloat(),
            framePaint
        )
        canvas.restore()
        canvas.save()
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        // Text coordinates come from unscaled textBounds. This pass applies rotation and then the
        // layer scale around the box centre, and a negative scale mirrors the glyphs.
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        canvas.scale(scaleX, scaleY, locationRect.centerX(), locationRect.centerY())
        when (style) {
            1 -> {
                // 纵向: 每个字符占相同宽度
                val fontMetrics = textPaint.fontMetricsInt
                val bottom = abs(fontMetrics.bottom).toFloat()
                val ascent = abs(fontMetrics.ascent).toFloat()
                // Each glyph gets the same cell width. The guard stops a division by zero when
                // every line is empty.
                val charSpace = if (maxLength == 0) 0f else arcL / maxLength
                val lineHeight = textBounds.height() / lineSize
                // The first baseline sits one line height below the top, lifted by half the row
                // spacing. The font's bottom metric is subtracted per line to get the path
                // baseline.
                var baseline = textBounds.top + lineHeight - rowSpacing / 2
                val size = textContents.size
                for (i in 0 until size) {
                    val lineWidth = textContents[i].length * charSpace
                    var offset = when (textAlign) {
                        1 -> arcL / 2 - lineWidth / 2
                        2 -> arcL - lineWidth - colSpacing / 2
                        else -> colSpacing / 2
                    }
                    val lineBaseline = baseline - bottom
                    // Order matters: the strike and baseline arcs are derived from underLineRectF,
                    // and updateTextPath reads baseLinePath for its centring offset.
                    updateUnderLinePath(lineBaseline, ascent)
                    updateDeleteLinePath(ascent)
                    updateTextPath(lineBaseline, ascent)
                    val line = textContents[i]
                    if (!TextUtils.isEmpty(line)) {
                        for (char in line) {
                            val charWidth = textPaint.measureText(char.toString())
                            // Within its cell a glyph is centred (align 1), pushed right (align 2)
                            // or left-aligned (0).
                            val alignOffset = when (textAlign) {
                                1 -> (charSpace - charWidth) / 2
                                2 -> charSpace - charWidth
                                else -> 0f
                            }
                            if (textStrokeWidth != 0f) {
                                canvas.drawTextOnPath(
                                    char.toString(),
                                    textPath,
                                    offset + alignOffset,
                                    if (bendValue > 0) 0f else ascent,
                                    textStrokePaint
                                )
                            }
                            canvas.drawTextOnPath(
                                char.toString(),
                                textPath,
                                offset + alignOffset,
                                if (bendValue > 0) 0f else ascent,
                                textPaint
                            )
                            offset += charSpace
                        }
                    }
                    drawUnderLine(canvas)
                    drawDeleteLine(canvas)
                    baseline += lineHeight
                }
            }
            else -> drawHorizontalText(canvas)
        }
        canvas.restore()
        canvas.save()
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        // The mask bitmap is drawn inside the content layer after the text, so maskPaint combines
        // with the text pixels before the layer is merged.
        canvas.drawBitmap(maskBitmap, matrix, maskPaint)
        canvas.restore()
        // The shape bitmap is drawn in the same content layer, placed by shapeMatrix and turned by
        // its own angle instead of the text rotation.
        if (shapeBitmap != null) {
            shapeBitmap?.let {
                canvas.save()
                canvas.rotate(shapeRotateAngle, shapeRect.centerX(), shapeRect.centerY())
                canvas.drawBitmap(it, shapeMatrix, shapePaint)
                canvas.restore()
            }
        }
        // Layers are closed innermost first. The content layer merges through layerPaint, then the
        // whole result blends through blendPaint.
        canvas.restoreToCount(contentLayer)
        canvas.restoreToCount(blendLayer)

        // The editing overlays are drawn after the blend layers close, so the blend mode, mask and
        // shape do not alter them.
        if (isShowQuadrilateral) {
            canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            quadrilateral.draw(canvas, editorView.allScale)
            canvas.restore()
        }
        if (isShowLocation) {
            canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            // A stroke of 1 / allScale keeps the outline about one screen unit thick at any zoom.
            locationPaint.strokeWidth = 1f / editorView.allScale
            canvas.drawRoundRect(
                locationRect,
                textBackgroundCorner.toFloat(),
                textBackgroundCorner.toFloat(),
                locationPaint
            )
            canvas.restore()
            val handleLayer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            // Icons measure 20dp and sit 4dp outside the quadrilateral's corners, both divided by
            // allScale. Delete goes at the top-left, edit at the bottom-left, rotate at the
            // top-right and zoom at the bottom-right. The rects stay in unrotated coordinates,
            // which is why every hit test unrotates the touch first.
            val handleSize = (DimenUtil.dp2px(editorView.context, 20f) / editorView.allScale).toInt()
            val handleMargin = (DimenUtil.dp2px(editorView.context, 4f) / editorView.allScale).toInt()
            deleteRect.set(0, 0, handleSize, handleSize)
            deleteRect.offsetTo(
                (quadrilateral.leftTopPoint.x - handleSize - handleMargin).toInt(),
                (quadrilateral.leftTopPoint.y - handleSize - handleMargin).toInt()
            )
            leftBottomRect.set(0, 0, handleSize, handleSize)
            leftBottomRect.offsetTo(
                (quadrilateral.leftBottomPoint.x - handleSize - handleMargin).toInt(),
                (quadrilateral.leftBottomPoint.y + handleMargin).toInt()
            )
            rotateRect.set(0, 0, handleSize, handleSize)
            rotateRect.offsetTo(
                (quadrilateral.rightTopPoint.x + handleMargin).toInt(),
                (quadrilateral.rightTopPoint.y - handleSize - handleMargin).toInt()
            )
            zoomRect.set(0, 0, handleSize, handleSize)
            zoomRect.offsetTo(
                (quadrilateral.rightBottomPoint.x + handleMargin).toInt(),
                (quadrilateral.rightBottomPoint.y + handleMargin).toInt()
            )
            // The edge handles are placed at the midpoint of two corner handles: scale-X on the
            // left edge, scale-Y on the top edge and stretch on the right edge.
            scaleXRect.set(0, 0, handleSize, handleSize)
            scaleXRect.offsetTo(
                ((deleteRect.left + leftBottomRect.left) / 2f).toInt(),
                ((deleteRect.top + leftBottomRect.top) / 2f).toInt()
            )
            scaleYRect.set(0, 0, handleSize, handleSize)
            scaleYRect.offsetTo(
                ((deleteRect.left + rotateRect.left) / 2f).toInt(),
                ((deleteRect.top + rotateRect.top) / 2f).toInt()
            )
            stretchRect.set(0, 0, handleSize, handleSize)
            stretchRect.offsetTo(
                ((rotateRect.left + zoomRect.left) / 2f).toInt(),
                ((rotateRect.top + zoomRect.top) / 2f).toInt()
            )
            canvas.drawBitmap(editBitmap, null, leftBottomRect, null)
            canvas.drawBitmap(zoomBitmap, null, zoomRect, null)
            canvas.drawBitmap(rotateBitmap, null, rotateRect, null)
            canvas.drawBitmap(hBitmap, null, scaleXRect, null)
            canvas.drawBitmap(vBitmap, null, scaleYRect, null)
            if (bendValue == 1f) {
                canvas.drawBitmap(stretchBitmap, null, stretchRect, null)
            }
            if (enableDelete) {
                canvas.drawBitmap(closeBitmap, null, deleteRect, null)
            }
            canvas.restoreToCount(handleLayer)
        }
        // The shape outline and its three icons are centred on the shapeRect corners. They are
        // drawn whenever a shape is set, even when the text's location box is hidden.
        if (shapeBitmap != null) {
            val shapeSave = canvas.save()
            canvas.rotate(shapeRotateAngle, shapeRect.centerX(), shapeRect.centerY())
            locationPaint.strokeWidth = 1f / editorView.allScale
            canvas.drawRoundRect(shapeRect, 10f, 10f, locationPaint)
            val handleSize = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            shapeDeleteRect.set(0, 0, handleSize, handleSize)
            val half = (handleSize / 2).toFloat()
            shapeDeleteRect.offsetTo((shapeRect.left - half).toInt(), (shapeRect.top - half).toInt())
            shapeZoomRect.set(0, 0, handleSize, handleSize)
            shapeZoomRect.offsetTo((shapeRect.right - half).toInt(), (shapeRect.bottom - half).toInt())
            shapeRotateRect.set(0, 0, handleSize, handleSize)
            shapeRotateRect.offsetTo((shapeRect.right - half).toInt(), (shapeRect.top - half).toInt())
            canvas.drawBitmap(closeBitmap, null, shapeDeleteRect, null)
            canvas.drawBitmap(zoomBitmap, null, shapeZoomRect, null)
            canvas.drawBitmap(rotateBitmap, null, shapeRotateRect, null)
            canvas.restoreToCount(shapeSave)
        }
    }

    /**
     * Draws each line along its own path. The line width includes one colSpacing per character so
     * the align offset matches arcL from measureHorizontalText.
     */
    private fun drawHorizontalText(canvas: Canvas) {
        val fontMetrics = textPaint.fontMetricsInt
        val bottom = abs(fontMetrics.bottom).toFloat()
        val ascent = abs(fontMetrics.ascent).toFloat()
        val lineHeight = textBounds.height() / lineSize
        var baseline = textBounds.top + lineHeight - rowSpacing / 2
        val size = textContents.size
        for (i in 0 until size) {
            val line = textContents[i]
            val lineWidth = line.length * colSpacing + textPaint.measureText(line)
            var offset = when (textAlign) {
                1 -> arcL / 2 - lineWidth / 2
                2 -> arcL - lineWidth
                else -> 0f
            }
            val lineBaseline = baseline - bottom
            updateUnderLinePath(lineBaseline, ascent)
            updateDeleteLinePath(ascent)
            updateTextPath(lineBaseline, ascent)
            val chars = textContents[i]
            if (!TextUtils.isEmpty(chars)) {
                for (index in chars.indices) {
                    val char = chars[index]
                    val charWidth = textPaint.measureText(char.toString())
                    // The first glyph is indented by half the spacing and later ones by the full
                    // spacing after the previous glyph. With colSpacing 10 and 20-wide glyphs, the
                    // glyphs start at 5, 35, 65 beyond the line offset.
                    val spacing = if (index == 0) colSpacing / 2 else colSpacing
                    if (textStrokeWidth != 0f) {
                        canvas.drawTextOnPath(
                            char.toString(),
                            textPath,
                            offset + spacing,
                            if (bendValue > 0) 0f else ascent,
                            textStrokePaint
                        )
                    }
                    canvas.drawTextOnPath(
                        char.toString(),
                        textPath,
                        offset + spacing,
                        if (bendValue > 0) 0f else ascent,
                        textPaint
                    )
                    offset += spacing + charWidth
                }
            }
            // The underline and strike line are drawn once per line, after that line's glyphs,
            // using the arcs built for it above.
            drawUnderLine(canvas)
            drawDeleteLine(canvas)
            baseline += lineHeight
        }
    }

    /**
     * Does nothing unless a listener has been set.
     */
    override fun edit() {
        onTextNeedEditListener?.invoke(this)
    }

    private fun drawUnderLine(canvas: Canvas) {
        canvas.save()
        if (bendValue != 1f && bendValue != 0f) {
            canvas.translate(pathOffsetX, pathOffsetY)
        }
        canvas.drawPath(underLinePath, underlinePaint)
        canvas.restore()
    }

    /**
     * Flipping on an axis twice restores the original sign. flipScale lets draw tell mirroring
     * apart from size when scaling the rects.
     */
    fun flip(x: Float, y: Float) {
        flipScale[0] *= x
        flipScale[1] *= y
        scaleX *= x
        scaleY *= y
        editorView.refresh()
    }

    /**
     * maxLength must be zeroed by the caller first, because it is only raised here. Italic adds 6
     * per character of the longest line. For 2 lines, top 20, bottom 5 and rowSpacing 4, the
     * height is 58.
     */
    private fun measureHorizontalText() {
        textBounds.set(0f, 0f, 0f, 0f)
        val fontMetrics = textPaint.fontMetricsInt
        val top = abs(fontMetrics.top).toFloat()
        val bottom = abs(fontMetrics.bottom).toFloat()
        lineSize = textContents.size
        val count = lineSize
        var maxWidth = 0f
        for (i in 0 until count) {
            val line = textContents[i]
            val width = textPaint.measureText(line)
            val length = line.length
            if (length >= maxLength) {
                maxLength = length
            }
            if (width >= maxWidth) {
                maxWidth = width
            }
        }
        val width = if (isItalic) maxWidth + maxLength * 6 else maxWidth
        val height = (top + bottom + rowSpacing) * lineSize
        // arcL adds one colSpacing per character of the longest line, matching the per-glyph
        // spacing in drawHorizontalText.
        arcL = maxLength * colSpacing + width
        textBounds.set(0f, 0f, arcL, height)
    }

    /**
     * Replaces the list contents. Any style other than 0 or 1 is reset to 0 and handled as
     * horizontal.
     */
    private fun splitText(list: ArrayList<String>, text: String) {
        list.clear()
        when (style) {
            0 -> {
                val lines = text.split("\n").toTypedArray()
                list.addAll(listOf(*lines))
            }
            1 -> {
                val lines = TextUtil.converTextVertical(text)
                list.addAll(listOf(*lines))
            }
            else -> {
                style = 0
                val lines = text.split("\n").toTypedArray()
                list.addAll(listOf(*lines))
            }
        }
    }

    /**
     * Blank text returns 0 and leaves limitWidth untouched. Otherwise the result is the widest
     * line, which becomes limitWidth. The split reads textContent rather than the argument, so
     * callers set textContent first. For bent text, textContent loses its newlines here.
     */
    private fun measureLimitWidth(text: String): Float {
        var maxWidth = 0f
        if (text.isBlank()) {
            return 0f
        }
        if (bendValue != 1f && bendValue != 0f) {
            textContent = Regex("\n").replace(text, "")
        }
        splitText(originalTexts, textContent)
        val size = originalTexts.size
        for (i in 0 until size) {
            val width = textPaint.measureText(originalTexts[i])
            if (width >= maxWidth) {
                maxWidth = width
            }
        }
        limitWidth = maxWidth
        return maxWidth
    }

    /**
     * Re-centres the layout point on the resized canvas; the scale factors are left as they are.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        init()
    }

    /**
     * Only the mask bitmap is recycled here.
     */
    override fun release() {
        BitmapUtil.recycle(maskBitmap)
    }

    /**
     * The angle between the centre-to-start and centre-to-end vectors comes from the law of
     * cosines, and the cross product sign sets its direction. Start (cx+10, cy) to end (cx, cy+10)
     * gives cos 0 and a positive cross product, so +90°.
     */
    override fun rotate(start: PointF, end: PointF) {
        val center = PointF(locationRect.centerX(), locationRect.centerY())
        val startX = start.x
        val centerX = center.x
        val startDx = startX - centerX
        val startY = start.y
        val centerY = center.y
        val startDy = startY - centerY
        val endX = end.x
        val endDx = endX - centerX
        val endY = end.y
        val endDy = endY - centerY
        val chordSquare = (endY - startY) * (endY - startY) + (endX - startX) * (endX - startX)
        val startSquare = startDy * startDy + startDx * startDx
        val endSquare = endDy * endDy + endDx * endDx
        val clockwise = (endY - centerY) * (startX - centerX) - (endX - centerX) * (startY - centerY) > 0
        // 余弦定理求夹角
        var cosValue = (startSquare + endSquare - chordSquare).toDouble() /
                (sqrt(endSquare.toDouble()) * (sqrt(startSquare.toDouble()) * 2))
        // Rounding can push the cosine slightly past ±1, which would make acos return NaN.
        if (cosValue > 1) {
            cosValue = 1.0
        } else if (cosValue < -1) {
            cosValue = -1.0
        }
        val radians = acos(cosValue)
        val degrees = (if (clockwise) Math.toDegrees(radians) else -Math.toDegrees(radians)).toFloat()
        rotateAngle += degrees
    }

    /**
     * Pinch variant. The scale is applied only if both scaled dimensions stay above 80 / allScale.
     * The rotation step comes from the angle of the line between the two points.
     */
    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val minSize = 80 / editorView.allScale
        if (!scale.isNaN() && !(locationRect.width() * scaleX * scale <= minSize)) {
            val height = locationRect.height()
            val scaleY = this.scaleY
            if (!(height * scaleY * scale <= minSize)) {
                scaleX *= scale
                this.scaleY = scaleY * scale
            } else {
                scaleX *= 1f
                this.scaleY *= 1f
            }
        } else {
            scaleX *= 1f
            scaleY *= 1f
        }
        val dx = start.x - end.x
        // atan yields a value in (-90, 90), truncated to whole degrees. When the angle jumps by
        // more than 45 from lastAngle, that step becomes a fixed ∓5 instead.
        val angle = (atan((start.y - end.y).toDouble() / dx) * 180 / Math.PI).toInt().toFloat()
        val delta = if (angle - lastAngle > 45) {
            -5f
        } else if (angle - lastAngle < -45) {
            5f
        } else {
            angle - lastAngle
        }
        lastAngle = angle
        // Brings a negative angle into the positive range so the snap comparisons below work on
        // 0..360.
        if (rotateAngle < 0f) {
            rotateAngle += 360f
        }
        // 接近 0/90/180/270 度时吸附
        if (EditorUtil.nearRightAngle(rotateAngle)) {
            rotateAngle += delta
        } else if (abs((rotateAngle + delta) % 360f) <= 2.5f) {
            // Example: 87° plus a 1° step gives 88, which is within 2.5 of 90, so the angle
            // becomes exactly 90. An angle already within the 2.5° band takes the raw step, so it
            // can turn away.
            rotateAngle = 0f
        } else if (abs((rotateAngle + delta) % 360f - 90f) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + delta) % 360f - 180f) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + delta) % 360f - 270f) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += delta
        }
    }

    /**
     * cos(acos(x)) returns x when x is in [-1, 1], so the scale is endDistance / startDistance. A
     * start closer to the centre than half the height gives NaN, and the scale falls back to 1.
     * For example, a height of 80, start at 50 and end at 60 give 1.2.
     */
    override fun rotateAndScaleShape(start: PointF, end: PointF) {
        val centerX = shapeRect.centerX()
        val centerY = shapeRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -shapeRotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -shapeRotateAngle)
        val startDistance = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val endDistance = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        var scale = cos(acos(shapeRect.height() / 2f / startDistance)) * endDistance * 2 / shapeRect.height()
        val minSize = 80 / editorView.allScale
        // The scale is refused when NaN or when either side of the scaled shape would be at or
        // below 80 / allScale.
        if (scale.isNaN() || shapeRect.width() * scale <= minSize || shapeRect.height() * scale <= minSize) {
            scale = 1f
        }
        // shapeMatrix and shapeRect are scaled about the same centre so the icons and hit areas
        // track the drawn bitmap.
        shapeMatrix.postScale(scale, scale, shapeRect.centerX(), shapeRect.centerY())
        EditorUtil.scaleRect(shapeRect, scale)
        val center = PointF(centerX, centerY)
        val startX = start.x
        val pivotX = center.x
        val startDx = startX - pivotX
        val startY = start.y
        val pivotY = center.y
        val startDy = startY - pivotY
        val endX = end.x
        val endDx = endX - pivotX
        val endY = end.y
        val endDy = endY - pivotY
        val chordSquare = (endY - startY) * (endY - startY) + (endX - startX) * (endX - startX)
        val startSquare = startDy * startDy + startDx * startDx
        val endSquare = endDy * endDy + endDx * endDx
        // The rotation step uses the same law-of-cosines and cross-product method as rotate(), but
        // on the shape's own angle and with no snapping.
        val clockwise = (endY - pivotY) * (startX - pivotX) - (endX - pivotX) * (startY - pivotY) > 0
        var cosValue = (startSquare + endSquare - chordSquare).toDouble() /
                (sqrt(endSquare.toDouble()) * (sqrt(startSquare.toDouble()) * 2))
        if (cosValue > 1) {
            cosValue = 1.0
        } else if (cosValue < -1) {
            cosValue = -1.0
        }
        val radians = acos(cosValue)
        val degrees = (if (clockwise) Math.toDegrees(radians) else -Math.toDegrees(radians)).toFloat()
        shapeRotateAngle += degrees
    }

    /**
     * Uniform scale from the ratio of the distances of the rotated end and start points to the
     * centre. It is refused when either scaled side, by absolute value, reaches 80 / allScale.
     */
    override fun scale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val startDistance = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val endDistance = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        var scale = cos(acos(locationRect.height() / 2f / startDistance)) * endDistance * 2 / locationRect.height()
        val minSize = 80 / editorView.allScale
        if (scale.isNaN() || abs(locationRect.width() * scaleX * scale) <= minSize ||
            abs(locationRect.height() * scaleY * scale) <= minSize
        ) {
            scale = 1f
        }
        scaleX *= scale
        scaleY *= scale
    }

    /**
     * Each axis scales by the ratio of the end and start offsets from the centre. A start 40 right
     * of centre moved to 60 right doubles nothing but gives ×1.5 on X.
     */
    override fun scaleShape(start: PointF, end: PointF) {
        val centerX = shapeRect.centerX()
        val centerY = shapeRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -shapeRotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -shapeRotateAngle)
        val scaleX = (end.x - centerX) / (start.x - centerX) * 1f
        val scaleY = (end.y - centerY) / (start.y - centerY) * 1f
        shapeMatrix.postScale(scaleX, scaleY, shapeRect.centerX(), shapeRect.centerY())
        EditorUtil.scaleRect(shapeRect, scaleX, scaleY)
        editorView.refresh()
    }

    /**
     * Maps the slider to a factor: above 50 it is (p-50)/25+1 (75 gives 2, 100 gives 3), below 50
     * it is p/50 with a floor of 0.2 (5 gives 0.2). Going from 75 to 100 multiplies the scale by
     * 3/2. Reaching exactly 50 only resets lastScale to 1.
     */
    fun scaleTextLayer(progress: Int) {
        val scaleX = this.scaleX
        val scaleY = this.scaleY
        if (progress > 50) {
            val scale = (progress - 50) / 25f + 1
            val last = lastScale
            this.scaleX = scale / last * scaleX
            this.scaleY = scale / last * scaleY
            lastScale = scale
        } else if (progress == 50) {
            this.scaleX = scaleX * 1f
            this.scaleY = scaleY * 1f
            lastScale = 1f
        } else {
            val scale = max(0.2f, progress / 50f)
            val last = lastScale
            this.scaleX = scale / last * scaleX
            this.scaleY = scale / last * scaleY
            lastScale = scale
        }
        editorView.refresh()
    }

    /**
     * Raises the layer to the top of the stack and shows its selection box, which through the
     * setter also hides the quadrilateral.
     */
    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    fun setColsSpacing(colsSpacing: Float) {
        colSpacing = colsSpacing
        editorView.refresh()
    }

    fun setRowSpacing(rowSpacing: Float) {
        this.rowSpacing = rowSpacing
        editorView.refresh()
    }

    /**
     * A first mask is sized to a canvas width / 3.5 and centred. On a 700x1000 canvas, a 200x100
     * bitmap gets 200x100 at (250, 450). A replacement keeps the current width, centre ratio and
     * rotation, and takes its height from the new bitmap's aspect. Passing null removes the mask.
     */
    override fun setShapeMask(bitmap: Bitmap?) {
        if (shapeBitmap == null) {
            shapeBitmap = bitmap
            if (bitmap != null) {
                shapeMatrix.reset()
                shapeRotateAngle = 0f
                val canvasWidth = editorView.canvasWidth.toFloat()
                val canvasHeight = editorView.canvasHeight.toFloat()
                val width = canvasWidth / 3.5f
                val bitmapHeight = bitmap.height * 1f
                val height = width / bitmap.width * bitmapHeight
                val left = (canvasWidth - width) / 2f
                val top = (canvasHeight - height) / 2f
                shapeMatrix.postTranslate(left, top)
                // The scale pivots on the already translated top-left corner, so that corner stays
                // at (left, top).
                shapeMatrix.postScale(width / bitmap.width, height / bitmap.height, left, top)
                shapeRect.set(left, top, width + left, height + top)
            }
        } else {
            shapeBitmap = bitmap
            if (bitmap != null) {
                val ratioX = shapeRect.centerX() / editorView.canvasWidth
                val ratioY = shapeRect.centerY() / editorView.canvasHeight
                val width = shapeRect.width()
                shapeMatrix.reset()
                val canvasWidth = editorView.canvasWidth.toFloat()
                val canvasHeight = editorView.canvasHeight.toFloat()
                val height = bitmap.height * width / bitmap.width
                shapeMatrix.postScale(width / bitmap.width, height / bitmap.height, 0f, 0f)
                val left = canvasWidth * ratioX - width / 2
                val top = canvasHeight * ratioY - height / 2
                shapeMatrix.postTranslate(left, top)
                shapeRect.set(left, top, width + left, height + top)
            }
        }
        editorView.refresh()
    }

    /**
     * Straightens the text. Vertical sets limitWidth to the widest single character, so draw wraps
     * one character per line. Horizontal sets it to the widest line from the last measurement of
     * originalTexts. The style field itself is not changed.
     */
    fun setStyleVertical(vertical: Boolean) {
        bendValue = 1f
        val content = Regex("\n").replace(textContent, "")
        var maxLineWidth = 0f
        var maxCharWidth = 0f
        for (char in content) {
            val charWidth = textPaint.measureText(char.toString())
            if (charWidth > maxCharWidth) {
                maxCharWidth = charWidth
            }
        }
        val size = originalTexts.size
        for (i in 0 until size) {
            val lineWidth = textPaint.measureText(originalTexts[i])
            if (lineWidth >= maxLineWidth) {
                maxLineWidth = lineWidth
            }
        }
        if (vertical) {
            isVerticalStyle = true
        } else {
            isVerticalStyle = false
            maxCharWidth = maxLineWidth
        }
        limitWidth = maxCharWidth
        editorView.refresh()
    }

    /**
     * textContent must be set before measureLimitWidth, which splits textContent rather than its
     * argument.
     */
    fun setText(text: String) {
        textContent = text
        measureLimitWidth(text)
        editorView.refresh()
    }

    fun setTextAlpha(alpha: Int) {
        textAlpha = alpha
        textPaint.alpha = alpha
        editorView.refresh()
    }

    /**
     * A bend of 0 is stored as 1 (straight). Any real bend forces horizontal style, removes
     * newlines and sets limitWidth to the full single-line width, so the text sits on one arc.
     */
    fun setTextBendValue(bendValue: Float) {
        var value = bendValue
        if (value == 0f) {
            value = 1f
        }
        this.bendValue = value
        if (value != 1f) {
            if (style == 1) {
                style = 0
            }
            textContent = Regex("\n").replace(textContent, "")
            limitWidth = textPaint.measureText(textContent)
        }
        editorView.refresh()
    }

    /**
     * Alpha is reapplied after the colour because Paint.setColor overwrites it. Both text paints
     * also get their shadow state refreshed.
     */
    fun setTextColor(color: Int) {
        textColorValue = color
        textPaint.color = color
        textPaint.alpha = textAlpha
        textPaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    /**
     * Sets colour and alpha together and leaves the shadow layers as they are.
     */
    fun setTextColor(color: Int, alpha: Int) {
        textColorValue = color
        textAlpha = alpha
        textPaint.color = color
        textPaint.alpha = alpha
        editorView.refresh()
    }

    fun setTextDeleteLineAlpha(alpha: Int) {
        deleteLineAlpha = alpha
        deleteLinePaint.alpha = alpha
        editorView.refresh()
    }

    fun setTextDeleteLineColor(color: Int) {
        deleteLineColor = color
        deleteLinePaint.color = color
        deleteLinePaint.alpha = deleteLineAlpha
        editorView.refresh()
    }

    fun setTextDeleteLineMargin(margin: Float) {
        deleteLineMargin = margin
        editorView.refresh()
    }

    fun setTextDeleteLineWidth(width: Float) {
        deleteLineWidth = width
        deleteLinePaint.strokeWidth = width
        editorView.refresh()
    }

    fun setTextFrameAlpha(alpha: Int) {
        frameAlpha = alpha
        framePaint.alpha = alpha
        // The selection outline shares the frame alpha, except that 0 maps to 255 so a hidden
        // frame does not hide the selection box.
        locationPaint.alpha = if (alpha == 0) 255 else alpha
        editorView.refresh()
    }

    fun setTextFrameColor(color: Int) {
        frameColor = color
        framePaint.color = color
        framePaint.alpha = frameAlpha
        editorView.refresh()
    }

    fun setTextFramePadding(padding: Int) {
        framePadding = padding
        editorView.refresh()
    }

    fun setTextFrameWidth(width: Float) {
        frameWidth = width
        framePaint.strokeWidth = width
        editorView.refresh()
    }

    /**
     * The flag is read by quadrilateral.set in the next draw and then reset to -1.
     */
    fun setTextPerspective(flag: Int) {
        perspectiveFlag = flag
        editorView.refresh()
    }

    fun setTextShadowColor(shadowColor: Int) {
        this.shadowColor = shadowColor
        textPaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, this.shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, this.shadowColor)
        editorView.refresh()
    }

    /**
     * The radius is stored as an absolute value, so -8 becomes 8.
     */
    fun setTextShadowRadius(radius: Float) {
        shadowRadius = abs(radius)
        textPaint.setShadowLayer(if (!isOpenShadow) 0f else shadowRadius, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    /**
     * The new state is stored first, so both paints get the stored radius when it is on, or 0 to
     * remove the shadow when it is off.
     */
    fun setTextShadowState(openShadow: Boolean) {
        isOpenShadow = openShadow
        textPaint.setShadowLayer(if (openShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    fun setTextShadowX(x: Float) {
        shadowX = x
        textPaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    fun setTextShadowY(y: Float) {
        shadowY = y
        textPaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    /**
     * Stroke alpha is reapplied after the colour for the same Paint.setColor reason, and both
     * shadow layers are refreshed.
     */
    fun setTextStrokeColor(color: Int) {
        strokeColor = color
        textStrokePaint.color = color
        textStrokePaint.alpha = textStrokeAlpha
        textPaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        textStrokePaint.setShadowLayer(if (isOpenShadow) shadowRadius else 0f, shadowX, shadowY, shadowColor)
        editorView.refresh()
    }

    /**
     * Only stores the data. The paints do not change until setTypeface is called or a bold or
     * italic toggle rebuilds the face from it.
     */
    fun setTextTypefaceData(typefaceData: TypefaceData) {
        this.typefaceData = typefaceData
    }

    fun setTextUnderlineAlpha(alpha: Int) {
        underlineAlpha = alpha
        underlinePaint.alpha = alpha
        editorView.refresh()
    }

    fun setTextUnderlineColor(color: Int) {
        underlineColor = color
        underlinePaint.color = color
        underlinePaint.alpha = underlineAlpha
        editorView.refresh()
    }

    fun setTextUnderlineMargin(margin: Float) {
        underlineMargin = margin
        editorView.refresh()
    }

    fun setTextUnderlineWidth(width: Float) {
        underlineWidth = width
        underlinePaint.strokeWidth = width
        editorView.refresh()
    }

    /**
     * The given face is combined with the current bold and italic flags. limitWidth is then
     * remeasured, because glyph widths change with the face.
     */
    fun setTypeface(typeface: Typeface?) {
        val newTypeface = if (isBold && isItalic) {
            Typeface.create(typeface, Typeface.BOLD_ITALIC)
        } else {
            if (isBold) {
                Typeface.create(typeface, Typeface.BOLD)
            } else if (isItalic) {
                Typeface.create(typeface, Typeface.ITALIC)
            } else {
                Typeface.create(typeface, Typeface.NORMAL)
            }
        }
        textPaint.typeface = newTypeface
        textStrokePaint.typeface = newTypeface
        textPaint.typeface = newTypeface
        textStrokePaint.typeface = newTypeface
        measureLimitWidth(textContent)
        editorView.refresh()
    }

    /**
     * The drag length grows or shrinks limitWidth. Growth happens when the drag direction matches
     * the sign of scaleX/flipScale[0], so mirrored text stretches the other way. The result is
     * clamped to 0..widest line, or to the full single-line width in vertical style. For example,
     * 200 + 30 with a maximum of 220 gives 220.
     */
    override fun stretch(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val endX = end.x
        val startX = start.x
        val endY = end.y
        val startY = start.y
        val distance = sqrt(((endY - startY) * (endY - startY) + (endX - startX) * (endX - startX)).toDouble()).toFloat()
        val dx = end.x - start.x
        if (dx >= 0f) {
            if (scaleX / flipScale[0] > 0f) {
                limitWidth += distance
            } else {
                limitWidth -= distance
            }
        } else if (scaleX / flipScale[0] > 0f) {
            limitWidth -= distance
        } else {
            limitWidth += distance
        }
        if (bendValue != 1f) {
            textContent = Regex("\n").replace(textContent, "")
        }
        splitText(originalTexts, textContent)
        val size = originalTexts.size
        var maxWidth: Float
        if (isVerticalStyle) {
            maxWidth = textPaint.measureText(Regex("\n").replace(textContent, ""))
        } else {
            maxWidth = 0f
            for (i in 0 until size) {
                val lineWidth = textPaint.measureText(originalTexts[i])
                if (lineWidth >= maxWidth) {
                    maxWidth = lineWidth
                }
            }
        }
        // A value at or below 0 becomes 0, which draw treats as one character per line because of
        // its widest-glyph floor.
        if (limitWidth <= 0f) {
            limitWidth = 0f
        } else if (limitWidth > maxWidth) {
            limitWidth = maxWidth
        }
        editorView.refresh()
    }

    /**
     * The snapshot stores both visibility flags as false and copies flipScale into a new array, so
     * later flips do not change it. referDpi records the current density alongside the sizes.
     */
    override fun transform(): LayerData {
        val data = TextLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        data.isShowLocation = false
        data.isShowQuadrilateral = false
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.blendMode = blendMode
        data.lastScale = lastScale
        data.scaleX = scaleX
        data.scaleY = scaleY
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        data.layoutX = layoutX
        data.layoutY = layoutY
        data.isBold = isBold
        data.isItalic = isItalic
        data.textAlign = textAlign
        data.colSpacing = colSpacing
        data.rowSpacing = rowSpacing
        data.typefaceFData = TypefaceFData(
            typefaceData.resourcePath,
            typefaceData.resourceType,
            typefaceData.isVip,
            typefaceData.typefaceId
        )
        data.text = textContent
        data.textSize = textSize
        data.textColor = textColorValue
        data.textAlpha = textAlpha
        data.underlineColor = underlineColor
        data.underlineAlpha = underlineAlpha
        data.underlineWidth = underlineWidth
        data.underlineMargin = underlineMargin
        data.deleteLineColor = deleteLineColor
        data.deleteLineAlpha = deleteLineAlpha
        data.deleteLineWidth = deleteLineWidth
        data.deleteLineMargin = deleteLineMargin
        data.framePadding = framePadding
        data.frameColor = frameColor
        data.frameAlpha = frameAlpha
        data.frameWidth = frameWidth
        data.backgroundColor = textBackgroundColor
        data.backgroundAlpha = textBackgroundAlpha
        data.backgroundCorner = textBackgroundCorner
        data.strokeColor = strokeColor
        data.strokeAlpha = textStrokeAlpha
        data.strokeWidth = textStrokeWidth
        data.isOpenShadow = isOpenShadow
        data.shadowX = shadowX
        data.shadowY = shadowY
        data.shadowRadius = shadowRadius
        data.shadowColor = shadowColor
        data.bendValue = bendValue
        data.perspectiveFlag = perspectiveFlag
        data.quadrilateral.set(quadrilateral)
        data.limitWidth = limitWidth
        data.referDpi = editorView.densityDpi
        data.enableSort = enableSort
        return data
    }

    /**
     * Only layoutX/layoutY move. draw() recomputes every rect from them on the next refresh.
     */
    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        layoutX += dx
        layoutY += dy
    }

    /**
     * The matrix and rect move by the same delta so the hit tests stay aligned with the drawn
     * shape.
     */
    override fun translateShape(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        shapeMatrix.postTranslate(dx, dy)
        shapeRect.offset(dx, dy)
    }

    /**
     * The layout point keeps its relative position. Both scales are multiplied by (new width / old
     * width) × scale / allScale. For example, a width going from 1000 to 500 with scale 1 and
     * allScale 1 halves both.
     */
    override fun updateCoordinateSystem(oldWidth: Float, oldHeight: Float, scale: Float) {
        layoutX = layoutX / oldWidth * editorView.canvasWidth
        layoutY = layoutY / oldHeight * editorView.canvasHeight
        val widthRatio = editorView.canvasWidth / oldWidth
        editorView.canvasHeight
        val scaleX = this.scaleX
        if (scaleX > this.scaleY) {
            val ratio = widthRatio * scale
            this.scaleX = ratio / editorView.allScale * scaleX
            val scaleY = this.scaleY
            this.scaleY = ratio / editorView.allScale * scaleY
        } else {
            val ratio = widthRatio * scale
            this.scaleX = ratio / editorView.allScale * scaleX
            val scaleY = this.scaleY
            this.scaleY = ratio / editorView.allScale * scaleY
        }
    }

    /**
     * Centres the layer on the canvas and returns this, so the call can be chained after
     * construction.
     */
    override fun init(): TextLayer {
        layoutX = editorView.canvasWidth / 2f
        layoutY = editorView.canvasHeight / 2f
        return this
    }

    /**
     * Adds the angle directly, with none of the snapping the gesture paths apply.
     */
    fun rotate(angle: Float) {
        rotateAngle += angle
        editorView.refresh()
    }

    /**
     * Scales one axis by the ratio of the end to the start offset from the centre in the unrotated
     * frame. A start 50 right of centre moved to 75 gives ×1.5 on X.
     */
    override fun scale(start: PointF, end: PointF, horizontal: Boolean) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        if (horizontal) {
            val scaleX = this.scaleX
            this.scaleX = (end.x - centerX) / (start.x - centerX) * scaleX
        } else {
            val scaleY = this.scaleY
            this.scaleY = (end.y - centerY) / (start.y - centerY) * scaleY
        }
    }

    /**
     * Single-point rotate-and-scale. The scale is the distance ratio with the same minimum-size
     * check as scale(). The rotation comes from the law of cosines and snaps to 0, 90, 180 or 270
     * within 2.5° unless EditorUtil.nearRightAngle already holds for the current angle.
     */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(start, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(end, centerX, centerY, -rotateAngle)
        val startDistance = EditorUtil.pointToPoint(start.x, start.y, centerX, centerY)
        val endDistance = EditorUtil.pointToPoint(end.x, end.y, centerX, centerY)
        var scale = cos(acos(locationRect.height() / 2f / startDistance)) * endDistance * 2 / locationRect.height()
        val minSize = 80 / editorView.allScale
        if (scale.isNaN() || abs(locationRect.width() * scaleX * scale) <= minSize ||
            abs(locationRect.height() * scaleY * scale) <= minSize
        ) {
            scale = 1f
        }
        scaleX *= scale
        scaleY *= scale
        val center = PointF(centerX, centerY)
        val startX = start.x
        val pivotX = center.x
        val startDx = startX - pivotX
        val startY = start.y
        val pivotY = center.y
        val startDy = startY - pivotY
        val endX = end.x
        val endDx = endX - pivotX
        val endY = end.y
        val endDy = endY - pivotY
        val chordSquare = (endY - startY) * (endY - startY) + (endX - startX) * (endX - startX)
        val startSquare = startDy * startDy + startDx * startDx
        val endSquare = endDy * endDy + endDx * endDx
        val clockwise = (endY - pivotY) * (startX - pivotX) - (endX - pivotX) * (startY - pivotY) > 0
        var cosValue = (startSquare + endSquare - chordSquare).toDouble() /
                (sqrt(endSquare.toDouble()) * (sqrt(startSquare.toDouble()) * 2))
        if (cosValue > 1) {
            cosValue = 1.0
        } else if (cosValue < -1) {
            cosValue = -1.0
        }
        val radians = acos(cosValue)
        val degrees = (if (clockwise) Math.toDegrees(radians) else -Math.toDegrees(radians)).toFloat()
        if (rotateAngle < 0f) {
            rotateAngle += 360f
        }
        // 接近 0/90/180/270 度时吸附
        if (EditorUtil.nearRightAngle(rotateAngle)) {
            rotateAngle += degrees
        } else if (abs((rotateAngle + degrees) % 360f) <= 2.5f) {
            rotateAngle = 0f
        } else if (abs((rotateAngle + degrees) % 360f - 90f) <= 2.5f) {
            rotateAngle = 90f
        } else if (abs((rotateAngle + degrees) % 360f - 180f) <= 2.5f) {
            rotateAngle = 180f
        } else if (abs((rotateAngle + degrees) % 360f - 270f) <= 2.5f) {
            rotateAngle = 270f
        } else {
            rotateAngle += degrees
        }
    }

    /**
     * The currFun setter uses the mode to choose between the quadrilateral and the location box,
     * and pickedColor uses it to choose which colour to change.
     */
    enum class Fun {
        DEFAULT,
        TEXT_UNDERLINE,
        TEXT_FRAME,
        TEXT_STROKE,
        TEXT_SHADOW,
        TEXT_PERSPECTIVE,
        TEXT_BG_COLOR
    }
}
