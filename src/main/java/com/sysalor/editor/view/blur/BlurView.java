/*
 * Draws a picture with a blurred background and a sharp focus area, and lets the user move that
 * area or paint it. The constructor builds an empty mask and a blurred copy of the source.
 * drawContent works in source pixels: it lays the blurred copy down, then draws the sharp source
 * through either the focus gradient from drawFocus or the mask. onDraw wraps drawContent in the
 * fit-centre transform plus user zoom and pan, while save calls it at full resolution with no
 * overlays. Touch events go either to paintMask or to the gesture detector, and release frees the
 * bitmaps this view made, so it must be called last.
 */
package com.sysalor.editor.view.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sysalor.editor.view.blur.util.BlurUtil;
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi;
import com.sysalor.editor.view.gesture.TouchDetector;
import com.sysalor.editor.view.gesture.TouchGestureDetector;

/**
 * Background blur with a sharp focus area. Shape 0 keeps a circle sharp, shape 1 a horizontal
 * band, shape 2 a painted mask (usually the cut-out subject). The transition value is the width
 * of the soft edge between sharp and blurred. In mode 5 a drag moves the focus and a pinch sizes
 * it; in modes 3 (eraser) and 4 (restore) one finger paints the mask.
 */
public class BlurView extends View {

    /**
     * Values accepted by setShape; drawFocus treats any shape other than 1 or 2 as the circle.
     */
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_LINE = 1;
    public static final int SHAPE_MASK = 2;

    /**
     * Values for setCurrentMode. Only 3 and 4 change behaviour (mask painting and the mask tint),
     * so mode 5 or any other value sends touches to the gesture detector.
     */
    public static final int MODE_MASK_ERASER = 3;
    public static final int MODE_MASK_RESTORE = 4;
    public static final int MODE_FOCUS = 5;

    private final Bitmap sourceBitmap;
    private Bitmap blurBitmap;
    /** Opaque where the picture stays sharp (shape 2). Same size as the source. */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;

    private int shape = SHAPE_CIRCLE;
    private int currentMode = MODE_FOCUS;
    /**
     * The default 4.5 reaches rsBlur as a radius of 9, because updateBlurBitmap doubles it.
     */
    private float blurValue = 4.5f;
    /**
     * Circle and band each keep their own soft-edge width in source pixels, so switching shape
     * keeps each setting.
     */
    private float transCircleValue = 100f;
    private float transLineValue = 100f;

    /**
     * Brush sizes and feathers are in view pixels: paintMask divides them by the current scale, so
     * a 40 brush always strokes 80 pixels wide on screen. Alphas are clamped to 0..255 when used.
     */
    private float maskEraserBrushSize = 40f;
    private float maskRestoreBrushSize = 40f;
    private float maskEraserFeatherSize = 20f;
    private float maskRestoreFeatherSize = 20f;
    private float maskEraserAlphaSize = 255f;
    private float maskRestoreAlphaSize = 255f;

    private boolean showPreview = false;
    private boolean showMode = false;
    /**
     * True from any touch event until an up or cancel, including during gestures; read through
     * getTouching.
     */
    private boolean touching = false;

    /** Focus centre and size in source pixels. */
    private float focusX;
    private float focusY;
    private float focusRadius;

    // fit-centre transform, with user zoom and pan on top
    private float baseScale = 1f;
    private float baseTranX = 0f;
    private float baseTranY = 0f;
    private float scale = 1f;
    private float tranX = 0f;
    private float tranY = 0f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With DST_IN the destination is kept only where the drawn bitmap is opaque, which cuts the
     * sharp layer to the mask.
     */
    private final Paint dstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Previous brush point in source pixels, where the next mask segment starts.
     */
    private float lastX;
    private float lastY;

    private final TouchDetector focusDetector;

    public BlurView(Context context, Bitmap bitmap) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.sourceBitmap = bitmap;
        // The mask starts fully transparent, so the mask shape shows everything blurred until a
        // mask is set or restored.
        maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        focusX = bitmap.getWidth() / 2f;
        focusY = bitmap.getHeight() / 2f;
        focusRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        previewPaint.setColor(0x66FFFFFF);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setColor(Color.WHITE);
        sizePaint.setColor(0x88FFFFFF);
        // The blurred copy is made here so it exists before the first draw.
        updateBlurBitmap();
        focusDetector = new TouchDetector(context, new TouchGestureDetector.OnTouchGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // On the mask shape a drag pans the picture in view pixels. Otherwise the drag
                // moves the focus in source pixels: a 30 px drag at a total scale of 1.5 moves it
                // 20 px.
                if (shape == SHAPE_MASK) {
                    tranX -= distanceX;
                    tranY -= distanceY;
                } else {
                    focusX -= distanceX / getAllScale();
                    focusY -= distanceY / getAllScale();
                }
                refresh();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetectorApi detector) {
                if (shape == SHAPE_MASK) {
                    // Zoom is held between 0.5 and 8. The focus radius has a floor of 10 but no
                    // ceiling.
                    scale = Math.max(0.5f, Math.min(8f, scale * detector.getScaleFactor()));
                } else {
                    focusRadius = Math.max(10f, focusRadius * detector.getScaleFactor());
                }
                refresh();
                return true;
            }
        });
    }

    // region blur
    private void updateBlurBitmap() {
        Bitmap result;
        try {
            // A thrown error, a null result or the source itself handed back all fall through to
            // the scaling fallback below.
            result = BlurUtil.rsBlur(getContext(), sourceBitmap, blurValue * 2f);
        } catch (Throwable t) {
            result = null;
        }
        if (result == null || result == sourceBitmap) {
            // Down- and up-scaling with filtering as a plain blur.
            int factor = Math.max(2, (int) (blurValue * 2f));
            int w = Math.max(1, sourceBitmap.getWidth() / factor);
            int h = Math.max(1, sourceBitmap.getHeight() / factor);
            Bitmap small = Bitmap.createScaledBitmap(sourceBitmap, w, h, true);
            result = Bitmap.createScaledBitmap(small, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
        }
        blurBitmap = result;
    }

    public void setBlur(float blur) {
        // Values below 1 are raised to 1 before the blurred copy is rebuilt.
        blurValue = Math.max(1f, blur);
        updateBlurBitmap();
        refresh();
    }

    /** Seek bar progress (0..100) to blur: progress / 20 + 2. */
    public void updateBlurValue(float progress) {
        // Progress 0 gives a blur of 2 and progress 100 gives 7.
        setBlur(progress / 20f + 2f);
    }

    public float getBlurValue() {
        return blurValue;
    }

    public float getTransCircleValue() {
        return transCircleValue;
    }

    public void setTransCircleValue(float value) {
        transCircleValue = value;
        refresh();
    }

    public float getTransLineValue() {
        return transLineValue;
    }

    public void setTransLineValue(float value) {
        transLineValue = value;
        refresh();
    }

    /** Seek bar progress (0..100) to the soft edge of the current shape: progress × 2. */
    public void updateTransValue(int progress) {
        // Progress 50 gives 100, the default width. Any shape other than the band, the mask shape
        // included, sets the circle value.
        if (shape == SHAPE_LINE) {
            setTransLineValue(progress * 2f);
        } else {
            setTransCircleValue(progress * 2f);
        }
    }

    public void setShape(int shape) {
        this.shape = shape;
        refresh();
    }
    // endregion

    // region mask
    /** The cut-out subject becomes the sharp area; shape switches to the mask. */
    public void setMaskBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        // Clearing first stops the old mask from showing through transparent parts of the new one.
        // The bitmap is then stretched to source size so a cut-out of another size still lines up.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(bitmap, null, new RectF(0f, 0f, maskBitmap.getWidth(), maskBitmap.getHeight()), bitmapPaint);
        shape = SHAPE_MASK;
        refresh();
    }

    public void auto(Bitmap bitmap) {
        setMaskBitmap(bitmap);
    }

    public void reverseMask() {
        // XOR with opaque white inverts the mask's alpha, so sharp and blurred areas swap; partial
        // alpha a becomes 255 − a.
        maskCanvas.drawColor(Color.WHITE, PorterDuff.Mode.XOR);
        refresh();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int mode) {
        currentMode = mode;
        refresh();
    }

    public float getMaskEraserBrushSize() {
        return maskEraserBrushSize;
    }

    /**
     * The brush setters do not redraw; the new values apply from the next stroke segment.
     */
    public void setMaskEraserBrushSize(float size) {
        maskEraserBrushSize = size;
    }

    public float getMaskRestoreBrushSize() {
        return maskRestoreBrushSize;
    }

    public void setMaskRestoreBrushSize(float size) {
        maskRestoreBrushSize = size;
    }

    public float getMaskEraserFeatherSize() {
        return maskEraserFeatherSize;
    }

    public void setMaskEraserFeatherSize(float size) {
        maskEraserFeatherSize = size;
    }

    public float getMaskRestoreFeatherSize() {
        return maskRestoreFeatherSize;
    }

    public void setMaskRestoreFeatherSize(float size) {
        maskRestoreFeatherSize = size;
    }

    public float getMaskEraserAlphaSize() {
        return maskEraserAlphaSize;
    }

    public void setMaskEraserAlphaSize(float alpha) {
        maskEraserAlphaSize = alpha;
    }

    public float getMaskRestoreAlphaSize() {
        return maskRestoreAlphaSize;
    }

    public void setMaskRestoreAlphaSize(float alpha) {
        maskRestoreAlphaSize = alpha;
    }
    // endregion

    public void setShowPreview(boolean showPreview) {
        // Unlike setShowMode this does not redraw; the overlay changes at the next invalidate.
        this.showPreview = showPreview;
    }

    public void setShowMode(boolean showMode) {
        this.showMode = showMode;
        refresh();
    }

    public boolean getTouching() {
        return touching;
    }

    // region drawing
    private float getAllScale() {
        return baseScale * scale;
    }

    /**
     * Undoes onDraw's translate then scale. View x 250, base offset 50, no pan and a total scale
     * of 0.5 give source x 400.
     */
    private float toX(float viewX) {
        return (viewX - baseTranX - tranX) / getAllScale();
    }

    private float toY(float viewY) {
        return (viewY - baseTranY - tranY) / getAllScale();
    }

    /**
     * Only the user zoom and pan reset; the base fit from onSizeChanged stays.
     */
    public void fitCenter() {
        scale = 1f;
        tranX = 0f;
        tranY = 0f;
        refresh();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped so the scale never becomes zero, which would break the divisions
        // in toX and toY.
        if (w == 0 || h == 0) return;
        // A 1000×800 source in a 500×500 view gets scale min(0.5, 0.625) = 0.5, with offsets 0 on
        // x and (500 − 400) / 2 = 50 on y.
        baseScale = Math.min((float) w / sourceBitmap.getWidth(), (float) h / sourceBitmap.getHeight());
        baseTranX = (w - sourceBitmap.getWidth() * baseScale) / 2f;
        baseTranY = (h - sourceBitmap.getHeight() * baseScale) / 2f;
    }

    /** The sharp-area alpha for circle and band: opaque inside, fading out over the transition. */
    private void drawFocus(Canvas canvas, Paint paint) {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        if (shape == SHAPE_LINE) {
            // The band spans the full width and ignores focusX, with focusRadius as its
            // half-height. With focusY 300, radius 100 and width 100: top 100, bottom 500, stops
            // 0, 0.25, 0.75 and 1, so it is opaque from 200 to 400.
            float half = focusRadius;
            float t = Math.max(1f, transLineValue);
            float top = focusY - half - t;
            float bottom = focusY + half + t;
            float total = bottom - top;
            paint.setShader(new LinearGradient(0f, top, 0f, bottom,
                    new int[]{Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT},
                    new float[]{0f, t / total, 1f - t / total, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(0f, top, w, bottom, paint);
        } else {
            // Radius 150 with width 100 gives r = 250; the gradient is opaque up to stop 0.6
            // (radius 150), then fades to transparent at 250.
            float r = focusRadius + Math.max(1f, transCircleValue);
            paint.setShader(new RadialGradient(focusX, focusY, r,
                    new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT},
                    new float[]{0f, focusRadius / r, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(focusX, focusY, r, paint);
        }
        paint.setShader(null);
    }

    /** Blurred picture with the sharp source drawn through the focus area, in source pixels. */
    private void drawContent(Canvas canvas) {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        // The blurred copy is the base. The layer then holds the sharp source, trimmed to the
        // focus area, and restoring the layer composites it over the blur.
        canvas.drawBitmap(blurBitmap, 0f, 0f, bitmapPaint);
        int count = canvas.saveLayer(0f, 0f, w, h, null);
        canvas.drawBitmap(sourceBitmap, 0f, 0f, bitmapPaint);
        if (shape == SHAPE_MASK) {
            canvas.drawBitmap(maskBitmap, 0f, 0f, dstInPaint);
        } else {
            // The focus alpha is drawn in its own layer. On restore that layer is applied with
            // DST_IN to the sharp source underneath.
            focusPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            int focusCount = canvas.saveLayer(0f, 0f, w, h, focusPaint);
            drawFocus(canvas, new Paint(Paint.ANTI_ALIAS_FLAG));
            canvas.restoreToCount(focusCount);
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = canvas.save();
        // Translate before scale, matching the inverse in toX and toY.
        canvas.translate(baseTranX + tranX, baseTranY + tranY);
        canvas.scale(getAllScale(), getAllScale());
        drawContent(canvas);
        // Circle and band preview as a translucent white focus area. The mask shape shows the mask
        // tinted pink while previewing or in modes 3 and 4; in those modes circle and band get no
        // overlay.
        if (showPreview && shape != SHAPE_MASK) {
            drawFocus(canvas, previewPaint);
        } else if (showPreview || currentMode == MODE_MASK_ERASER || currentMode == MODE_MASK_RESTORE) {
            if (shape == SHAPE_MASK) {
                Paint tint = new Paint(Paint.FILTER_BITMAP_FLAG);
                tint.setColorFilter(new android.graphics.PorterDuffColorFilter(0x66FF4081, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(maskBitmap, 0f, 0f, tint);
            }
        }
        canvas.restoreToCount(count);
        // Drawn in view coordinates after the restore, so it ignores zoom. Its diameter, size +
        // 40, matches the on-screen brush width.
        if (showMode) {
            float size = currentMode == MODE_MASK_RESTORE ? maskRestoreBrushSize : maskEraserBrushSize;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size + 40f) / 2f, sizePaint);
        }
    }

    public void refresh() {
        // invalidate only works on the main thread; other threads queue a redraw through
        // postInvalidate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /** The full-size result, or null when it cannot be made. */
    public Bitmap save() {
        try {
            // No view transform or overlay is applied, so the result is at source resolution. Any
            // failure, including running out of memory, returns null.
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawContent(new Canvas(result));
            return result;
        } catch (Throwable t) {
            return null;
        }
    }
    // endregion

    // region touch
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // A second finger turns painting off and the event goes to the detector, so a pinch still
        // works in the mask modes. One-finger events in those modes never reach the detector.
        boolean painting = (currentMode == MODE_MASK_ERASER || currentMode == MODE_MASK_RESTORE)
                && event.getPointerCount() == 1;
        if (painting) {
            paintMask(event);
            return true;
        }
        return focusDetector.onTouchEvent(event);
    }

    /** Restore paints sharpness back into the mask, eraser takes it away. */
    private void paintMask(MotionEvent event) {
        float x = toX(event.getX());
        float y = toY(event.getY());
        // Only moves draw. A down just records the start point, so a new stroke is not joined to
        // the end of the last one.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            boolean eraser = currentMode == MODE_MASK_ERASER;
            float size = eraser ? maskEraserBrushSize : maskRestoreBrushSize;
            float feather = eraser ? maskEraserFeatherSize : maskRestoreFeatherSize;
            float alpha = eraser ? maskEraserAlphaSize : maskRestoreAlphaSize;
            brushPaint.setStrokeWidth((size + 40f) / getAllScale());
            brushPaint.setAlpha((int) Math.max(0f, Math.min(255f, alpha)));
            brushPaint.setMaskFilter(feather > 0f ? new BlurMaskFilter(feather / getAllScale(), BlurMaskFilter.Blur.NORMAL) : null);
            // The eraser's DST_OUT removes mask alpha in proportion to the brush alpha. Restore
            // draws white with normal blending, which adds opacity.
            brushPaint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
            maskCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        }
        lastX = x;
        lastY = y;
        refresh();
    }
    // endregion

    public void release() {
        // The source bitmap is not recycled here, and the view must not draw or save after this.
        if (blurBitmap != null && blurBitmap != sourceBitmap && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
    }
}
