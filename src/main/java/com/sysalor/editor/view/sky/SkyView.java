/*
 * Previews and exports a sky replacement. The sky region lives in skyMask, and updateFeatherMask
 * derives the blurred featherMask from it. drawContent composes, in source coordinates, the base
 * picture or its filtered version, then the material cut by that mask, then the overlay and the
 * tone; onDraw and save both use it. Seek bar setters clamp and store their value, publish it
 * through setValue and redraw. The view keeps its own fit-centre transform, through which touch
 * points pass via toX/toY. In MASK mode a single finger paints the mask before the gesture
 * detector sees the event.
 */
package com.sysalor.editor.view.sky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.sysalor.editor.view.gesture.TouchDetector;
import com.sysalor.editor.view.sky.gesture.OnTouchGestureListener;
import com.sysalor.editor.view.sky.util.SkyHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sky replacement preview. The sky region of the source comes from a segmentation bitmap
 * (setSegBitmap) and can be edited by hand in MASK mode (eraser removes sky, restore adds it).
 * A chosen sky material is drawn into that region, feathered at its edge, shifted by the
 * transform values and mixed with the original by fusion and alpha. The material config may add a
 * colour lookup filter for the foreground, an overlay ("colorful") drawn with a blend mode, and a
 * tone colour. One finger paints the mask in MASK mode; otherwise gestures pan and zoom.
 */
public class SkyView extends View implements LifecycleObserver {

    public enum Fun {
        DEFAULT,
        MASK
    }

    public enum MaskMode {
        ERASER,
        RESTORE
    }

    // region observable values (seek bar units: transform -50..50, feather 0..100, fractions 0..1)
    private final MutableLiveData<Float> featherValue = new MutableLiveData<>(50f);
    /**
     * Published fraction 0..1, derived from a 0..100 seek value.
     */
    private final MutableLiveData<Float> fusionValue = new MutableLiveData<>(0.5f);
    private final MutableLiveData<Float> mtAlpha = new MutableLiveData<>(1f);
    /**
     * Published as half the seek value, i.e. in -50..50.
     */
    private final MutableLiveData<Float> hTransformValue = new MutableLiveData<>(0f);
    private final MutableLiveData<Float> vTransformValue = new MutableLiveData<>(0f);
    /** The sky material picked by the user from the preview; null clears it. */
    private final MutableLiveData<Bitmap> longPress = new MutableLiveData<>();
    // endregion

    private Bitmap sourceBitmap;
    /**
     * Source with the config's lookup filter applied, or null when no filter is set or the filter
     * failed.
     */
    private Bitmap filteredBitmap;
    private Bitmap materialBitmap;
    /**
     * Overlay stretched over the whole picture and drawn with frameMode.
     */
    private Bitmap colorfulBitmap;
    private PorterDuff.Mode frameMode = PorterDuff.Mode.SCREEN;
    /**
     * Strength of the tone colour, clamped to 0..1 at drawing time.
     */
    private float tonePercent = 1f;
    private int toneColor = Color.TRANSPARENT;
    /** Opaque where the sky is. Same size as the source. */
    private Bitmap skyMask;
    /**
     * Draws into skyMask; replaced whenever a new source is set.
     */
    private Canvas maskCanvas;
    /** skyMask with its edge blurred by the feather radius. */
    private Bitmap featherMask;
    private SkyHelper skyHelper;

    private float feather = 50f;
    private float fusion = 0.5f;
    /**
     * Material opacity, 0..1.
     */
    private float alpha = 1f;
    private float hTransform = 0f;
    /**
     * Horizontal and vertical sky offsets in -50..50; 0 centres the sky.
     */
    private float vTransform = 0f;

    /**
     * When set, only the base picture is drawn, unfiltered.
     */
    private boolean justDrawOriginal = false;
    private boolean lock = false;
    private boolean showMode = false;
    private boolean featherPreview = false;
    private boolean touching = false;
    /**
     * While set, the screen shows the unfiltered source without the sky; export ignores it.
     */
    private boolean pressed = false;
    private boolean editMode = false;

    private Fun currentFun = Fun.DEFAULT;
    private MaskMode maskMode = MaskMode.ERASER;
    private Function1<? super MaskMode, Unit> onModeChangedListener;

    /**
     * Eraser and restore brushes keep separate size, feather and alpha; getMaskSize and its
     * siblings read the pair of the current mode.
     */
    private float maskEraserSize = 40f;
    private float maskRestoreSize = 40f;
    private float maskEraserFeather = 20f;
    private float maskRestoreFeather = 20f;
    private float maskEraserAlpha = 255f;
    private float maskRestoreAlpha = 255f;

    // region view transform (same scheme as EditorView)
    private float centerScale = 1f;
    /**
     * The picture's size in view pixels at the fitted scale, before user zoom.
     */
    private float centerWidth = 0f;
    private float centerHeight = 0f;
    /**
     * Offset that centres the fitted picture in the view.
     */
    private float baseTranX = 0f;
    private float baseTranY = 0f;
    /**
     * User zoom on top of centerScale, kept in 0.2..10 by setScale.
     */
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    private final RectF bound = new RectF();
    // endregion

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint skyPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps the material only where the mask is opaque, scaled by the mask's alpha.
     */
    private final Paint dstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint tonePaint = new Paint();
    private final Paint maskShowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF skyRect = new RectF();
    private final Path brushPath = new Path();
    private float lastX;
    private float lastY;

    private final TouchDetector touchDetector;

    public SkyView(Context context, Bitmap sourceBitmap) {
        super(context);
        // Draws on a software layer, where the BlurMaskFilter used by the mask brush takes effect.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskShowPaint.setColorFilter(new android.graphics.PorterDuffColorFilter(
                0x99FF4081, PorterDuff.Mode.SRC_IN));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setColor(Color.WHITE);
        previewPaint.setColor(0x88FFFFFF);
        touchDetector = new TouchDetector(context, new OnTouchGestureListener(this));
        // At construction the view has no size yet, so resetLayout returns early; onSizeChanged
        // does the layout later.
        setSourceBitmap(sourceBitmap);
    }

    // region bitmaps
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // Both the filter result and the helper depend on the old source, so they are dropped.
        this.filteredBitmap = null;
        if (skyHelper != null) {
            skyHelper.release();
        }
        skyHelper = null;
        // Starts with an empty mask (no sky) until setSegBitmap fills it.
        skyMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(skyMask);
        // Null makes drawing fall back to skyMask.
        featherMask = null;
        resetLayout();
        refresh();
    }

    /** The segmentation result becomes the sky mask (scaled to the source size). */
    public void setSegBitmap(Bitmap segBitmap) {
        if (skyMask == null || segBitmap == null) return;
        // The old mask is cleared first, so transparent parts of the segmentation leave no earlier
        // sky behind.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        RectF dst = new RectF(0f, 0f, skyMask.getWidth(), skyMask.getHeight());
        // Stretched to the source size whatever the segmentation's own size is.
        maskCanvas.drawBitmap(segBitmap, null, dst, bitmapPaint);
        updateFeatherMask();
        refresh();
    }

    public void setMaterialBitmap(Bitmap bitmap) {
        this.materialBitmap = bitmap;
        refresh();
    }

    /**
     * Applies a material config: the sky, an overlay drawn with [mode], a lookup filter for the
     * whole picture and the tone strength [percent]. Nulls remove the matching part.
     */
    public void setMtBitmap(Bitmap mtBitmap, Bitmap colorful, Bitmap filter, float percent, PorterDuff.Mode mode) {
        this.materialBitmap = mtBitmap;
        this.colorfulBitmap = colorful;
        this.tonePercent = percent;
        if (mode != null) {
            // A null mode keeps the previous blend mode.
            this.frameMode = mode;
        }
        this.filteredBitmap = null;
        if (filter != null && sourceBitmap != null) {
            try {
                if (skyHelper == null) {
                    // The helper is made once per source and reused by later configs.
                    skyHelper = new SkyHelper(getContext(), sourceBitmap);
                }
                filteredBitmap = skyHelper.bitmapWithApplyFilter(filter);
            } catch (Throwable t) {
                // A failing filter leaves the picture unfiltered instead of failing the call.
                filteredBitmap = null;
            }
        }
        refresh();
    }

    public void setJustDrawOriginal(boolean justDrawOriginal) {
        this.justDrawOriginal = justDrawOriginal;
        refresh();
    }

    public void setToneColor(int color) {
        this.toneColor = color;
        refresh();
    }
    // endregion

    // region adjustments
    public void startFeather() {
        featherPreview = true;
        refresh();
    }

    public void feather(float value) {
        feather(value, false);
    }

    /** Feather of the sky edge, 0..100; [commit] ends the preview started by startFeather. */
    public void feather(float value, boolean commit) {
        // Every call re-blurs the whole mask, not only the commit.
        feather = Math.max(0f, Math.min(100f, value));
        setValue(featherValue, feather);
        if (commit) {
            featherPreview = false;
        }
        updateFeatherMask();
        refresh();
    }

    public void fusion(float value) {
        // The seek value 0..100 becomes a fraction; for example, 60 gives 0.6.
        fusion = Math.max(0f, Math.min(100f, value)) / 100f;
        setValue(fusionValue, fusion);
        refresh();
    }

    public void fusion() {
        // Republishes the current value without changing it.
        setValue(fusionValue, fusion);
        refresh();
    }

    public void alpha(float value) {
        // Same 0..100-to-fraction mapping as fusion.
        alpha = Math.max(0f, Math.min(100f, value)) / 100f;
        setValue(mtAlpha, alpha);
        refresh();
    }

    public void alpha() {
        setValue(mtAlpha, alpha);
        refresh();
    }

    /** Centred seek bar value -100..100, stored halved; 0 leaves the sky centred. */
    public void transform(float value, boolean isHorizontal) {
        // For example, 100 gives 50 and -30 gives -15; the result is used by drawContent divided
        // by 50.
        float v = Math.max(-100f, Math.min(100f, value)) / 2f;
        if (isHorizontal) {
            hTransform = v;
            setValue(hTransformValue, v);
        } else {
            vTransform = v;
            setValue(vTransformValue, v);
        }
        refresh();
    }

    public void size(float value) {
        size(value, false);
    }

    /** Brush size of the current mask mode; while dragging the size preview is shown. */
    public void size(float value, boolean fromUser) {
        if (maskMode == MaskMode.ERASER) {
            maskEraserSize = value;
        } else {
            maskRestoreSize = value;
        }
        // The centre preview circle shows only while the user drags; a call with false hides it
        // again.
        showMode = fromUser;
        refresh();
    }

    private void setValue(MutableLiveData<Float> data, float value) {
        // The screen's observers set their seek bars, which set the value back: only a change is told.
        if (Float.valueOf(value).equals(data.getValue())) return;
        // setValue is only allowed on the main thread, so other threads post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    private void updateFeatherMask() {
        if (skyMask == null) return;
        // The radius scales with the shorter side. For example, feather 50 on a 1000×2000 mask
        // gives 50/100*1000/20 = 25 pixels.
        float radius = feather / 100f * Math.min(skyMask.getWidth(), skyMask.getHeight()) / 20f;
        if (radius <= 0f) {
            // With no feather, featherMask is the same object as skyMask, which release takes into
            // account.
            featherMask = skyMask;
            return;
        }
        Paint blurPaint = new Paint();
        blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        int[] offset = new int[2];
        // extractAlpha grows the bitmap to fit the blur and reports the growth as a negative
        // offset. Drawing at that offset aligns the blurred mask with the source again, and the
        // part beyond the edges is cut off.
        Bitmap blurred = skyMask.extractAlpha(blurPaint, offset);
        Bitmap result = Bitmap.createBitmap(skyMask.getWidth(), skyMask.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(blurred, offset[0], offset[1], null);
        featherMask = result;
    }
    // endregion

    // region rendering
    /** Draws the composed picture in source coordinates. */
    private void drawContent(Canvas canvas, boolean forExport) {
        if (sourceBitmap == null) return;
        // The filtered picture is used unless the original is requested or, on screen only, a long
        // press is active.
        Bitmap base = filteredBitmap != null && !justDrawOriginal && (forExport || !pressed) ? filteredBitmap : sourceBitmap;
        canvas.drawBitmap(base, 0f, 0f, bitmapPaint);
        // In those cases only the base picture shows.
        if (justDrawOriginal || (!forExport && pressed)) {
            return;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        if (materialBitmap != null && !materialBitmap.isRecycled()) {
            // The sky is a tenth wider than the picture and taller than its top half; the transform
            // values shift it within that room, so it covers the width and the top half at any value.
            float s = 1.1f * Math.max((float) w / materialBitmap.getWidth(), (float) h / 2f / materialBitmap.getHeight());
            float mw = materialBitmap.getWidth() * s;
            float mh = materialBitmap.getHeight() * s;
            float roomX = (mw - w) / 2f;
            float roomY = (mh - h / 2f) / 2f;
            float left = -roomX + hTransform / 50f * roomX;
            float top = -roomY + vTransform / 50f * roomY;
            skyRect.set(left, top, left + mw, top + mh);
            // The material is composed in its own layer so that DST_IN cuts only the sky, not the
            // base below; restore then lays the cut sky over the base.
            int count = canvas.saveLayer(0f, 0f, w, h, null);
            // Fusion lifts opacity from half to full. With alpha 1, fusion 0 gives 127, 0.5 gives
            // 191 and 1 gives 255.
            skyPaint.setAlpha((int) (255 * alpha * (0.5f + fusion / 2f)));
            canvas.drawBitmap(materialBitmap, null, skyRect, skyPaint);
            Bitmap mask = featherMask != null ? featherMask : skyMask;
            if (mask != null) {
                canvas.drawBitmap(mask, 0f, 0f, dstInPaint);
            }
            canvas.restoreToCount(count);
        }
        if (colorfulBitmap != null && !colorfulBitmap.isRecycled()) {
            framePaint.setXfermode(new PorterDuffXfermode(frameMode));
            // The overlay is stretched to the picture and blended into everything drawn so far.
            canvas.drawBitmap(colorfulBitmap, null, new RectF(0f, 0f, w, h), framePaint);
        }
        if (Color.alpha(toneColor) != 0) {
            tonePaint.setColor(toneColor);
            // The tone is kept light: a fully opaque tone colour at percent 1 is drawn with alpha
            // 76.
            tonePaint.setAlpha((int) (Color.alpha(toneColor) * 0.3f * Math.max(0f, Math.min(1f, tonePercent))));
            // SRC_ATOP tints only pixels already drawn, so transparent areas of an export stay
            // clear.
            tonePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(0f, 0f, w, h, tonePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return;
        int count = canvas.save();
        canvas.translate(getAllTranX(), getAllTranY());
        canvas.scale(getAllScale(), getAllScale());
        drawContent(canvas, false);
        if ((currentFun == Fun.MASK || featherPreview) && skyMask != null) {
            // In MASK mode or during a feather preview, the mask is tinted over the picture; the
            // preview shows the feathered edge.
            canvas.drawBitmap(featherPreview && featherMask != null ? featherMask : skyMask, 0f, 0f, maskShowPaint);
        }
        canvas.restoreToCount(count);
        if (showMode) {
            // Its radius uses size + 40, matching the stroke width that paintMask draws.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getMaskSize() + 40f) / 2f, previewPaint);
        }
    }

    /** The full-size result, or null when it cannot be made. */
    public Bitmap save() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return null;
        try {
            Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Export mode ignores the long press, so the result always carries the sky.
            drawContent(new Canvas(result), true);
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }
    // endregion

    // region touch
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a single finger in MASK mode paints; the detector still gets every event for pan,
        // zoom and the long press.
        editMode = currentFun == Fun.MASK && event.getPointerCount() < 2;
        if (editMode) {
            paintMask(event);
        } else if (currentFun == Fun.MASK) {
            // NaN marks a broken stroke, so after a pinch the next move restarts without a line
            // from the old point.
            lastX = Float.NaN;
        }
        return touchDetector.onTouchEvent(event);
    }

    /** Eraser takes sky away from the mask, restore adds it; the feathered mask follows on up. */
    private void paintMask(MotionEvent event) {
        if (maskCanvas == null) return;
        // Touch points become source coordinates so that they match the mask's pixels.
        float x = toX(event.getX());
        float y = toY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                brushPath.reset();
                brushPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                // The first move after a break only sets the start point.
                if (Float.isNaN(lastX)) {
                    lastX = x;
                    lastY = y;
                    break;
                }
                boolean eraser = maskMode == MaskMode.ERASER;
                float size = eraser ? maskEraserSize : maskRestoreSize;
                float featherSize = eraser ? maskEraserFeather : maskRestoreFeather;
                float brushAlpha = eraser ? maskEraserAlpha : maskRestoreAlpha;
                // The + 40 keeps the brush from ever reaching zero width; dividing by scale keeps
                // the width constant on screen.
                brushPaint.setStrokeWidth((size + 40f) / getAllScale());
                brushPaint.setAlpha((int) brushAlpha);
                brushPaint.setMaskFilter(featherSize > 0f
                        ? new BlurMaskFilter(featherSize / getAllScale(), BlurMaskFilter.Blur.NORMAL) : null);
                // DST_OUT removes mask alpha under the eraser. The restore brush is opaque white,
                // so it adds sky.
                brushPaint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
                // Each move draws just the segment from the previous point, so earlier parts are
                // not drawn again.
                brushPath.reset();
                brushPath.moveTo(lastX, lastY);
                brushPath.lineTo(x, y);
                maskCanvas.drawPath(brushPath, brushPaint);
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The costly whole-mask blur runs once, when the finger lifts, not on every move.
                updateFeatherMask();
                break;
            default:
                break;
        }
        refresh();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean getTouching() {
        return touching;
    }

    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /** While pressed long, the original picture is shown. */
    public boolean isLongPressed() {
        return pressed;
    }

    public void setLongPressed(boolean pressed) {
        this.pressed = pressed;
    }
    // endregion

    // region view transform
    private float getAllTranX() {
        return baseTranX + translateX;
    }

    private float getAllTranY() {
        return baseTranY + translateY;
    }

    private float getAllScale() {
        return centerScale * scale;
    }

    private void resetLayout() {
        // Without a source or a laid-out size there is nothing to fit, and the old values stay.
        if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        translateX = 0f;
        translateY = 0f;
        scale = 1f;
        float nw = sourceBitmap.getWidth() * 1f / getWidth();
        float nh = sourceBitmap.getHeight() * 1f / getHeight();
        // Fits the longer relative side. For example, a 2000×1000 source in a 1000×1000 view gives
        // nw 2 and nh 1, so centerScale is 0.5 and the fitted size is 1000×500, centred with
        // baseTranY 250.
        if (nw > nh) {
            centerScale = 1f / nw;
            centerWidth = getWidth();
            centerHeight = sourceBitmap.getHeight() * centerScale;
        } else {
            centerScale = 1f / nh;
            centerWidth = sourceBitmap.getWidth() * centerScale;
            centerHeight = getHeight();
        }
        baseTranX = (getWidth() - centerWidth) / 2f;
        baseTranY = (getHeight() - centerHeight) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change resets the user's zoom and pan.
        resetLayout();
    }

    public float toX(float viewX) {
        // Inverse of the transform onDraw applies: subtract the translation, then divide by the
        // total scale.
        return (viewX - getAllTranX()) / getAllScale();
    }

    public float toY(float viewY) {
        return (viewY - getAllTranY()) / getAllScale();
    }

    public float getScale() {
        return scale;
    }

    /** Scales to [scale] (0.2..10) keeping the source point (px, py) where it is on screen. */
    public void setScale(float scale, float px, float py) {
        float newScale = Math.max(0.2f, Math.min(10f, scale));
        // The screen position of (px, py) is taken before the scale changes, and the new
        // translation is solved so that the point stays there.
        float x = getAllTranX() + px * getAllScale();
        float y = getAllTranY() + py * getAllScale();
        this.scale = newScale;
        translateX = x - px * getAllScale() - baseTranX;
        translateY = y - py * getAllScale() - baseTranY;
        refresh();
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
        refresh();
    }

    /**
     * Overrides View's translation property, so it reads and writes the content pan instead of
     * moving the view itself.
     */
    @Override
    public float getTranslationX() {
        return translateX;
    }

    @Override
    public void setTranslationX(float translationX) {
        translateX = translationX;
        refresh();
    }

    @Override
    public float getTranslationY() {
        return translateY;
    }

    @Override
    public void setTranslationY(float translationY) {
        translateY = translationY;
        refresh();
    }

    /** The picture's rectangle in view coordinates (the same instance on every call). */
    public RectF getBound() {
        float left = getAllTranX();
        float top = getAllTranY();
        // Size is the fitted size times the user zoom.
        bound.set(left, top, left + centerWidth * scale, top + centerHeight * scale);
        return bound;
    }

    public float getCenterWidth() {
        return centerWidth;
    }

    public float getCenterHeight() {
        return centerHeight;
    }
    // endregion

    // region state
    public void setCurrentFun(Fun fun) {
        this.currentFun = fun;
        refresh();
    }

    public MaskMode getMaskMode() {
        return maskMode;
    }

    public void setMaskMode(MaskMode maskMode) {
        this.maskMode = maskMode;
    }

    public Function1<? super MaskMode, Unit> getOnModeChangedListener() {
        return onModeChangedListener;
    }

    public void setOnModeChangedListener(Function1<? super MaskMode, Unit> listener) {
        this.onModeChangedListener = listener;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setShowMode(boolean showMode) {
        this.showMode = showMode;
    }

    public float getMaskEraserSize() {
        return maskEraserSize;
    }

    public void setMaskEraserSize(int size) {
        // The int argument is stored as a float.
        maskEraserSize = size;
    }

    public float getMaskRestoreSize() {
        return maskRestoreSize;
    }

    public void setMaskRestoreSize(int size) {
        maskRestoreSize = size;
    }

    public float getMaskEraserFeather() {
        return maskEraserFeather;
    }

    public void setMaskEraserFeather(float feather) {
        maskEraserFeather = feather;
    }

    public float getMaskRestoreFeather() {
        return maskRestoreFeather;
    }

    public void setMaskRestoreFeather(float feather) {
        maskRestoreFeather = feather;
    }

    public float getMaskEraserAlpha() {
        return maskEraserAlpha;
    }

    public void setMaskEraserAlpha(float alpha) {
        maskEraserAlpha = alpha;
    }

    public float getMaskRestoreAlpha() {
        return maskRestoreAlpha;
    }

    public void setMaskRestoreAlpha(float alpha) {
        maskRestoreAlpha = alpha;
    }

    /** Brush size of the current mask mode, in seek bar units. */
    public float getMaskSize() {
        return maskMode == MaskMode.ERASER ? maskEraserSize : maskRestoreSize;
    }

    /** Brush feather of the current mask mode, in seek bar units (feather × 2.5). */
    public float getMaskFeather() {
        // For example, a stored feather of 20 shows as 50.
        return (maskMode == MaskMode.ERASER ? maskEraserFeather : maskRestoreFeather) * 2.5f;
    }

    /** Brush alpha of the current mask mode, in seek bar units (percent). */
    public float getMaskAlpha() {
        // For example, a stored 255 shows as 100.
        return (maskMode == MaskMode.ERASER ? maskEraserAlpha : maskRestoreAlpha) / 2.55f;
    }

    public MutableLiveData<Float> getFeatherValue() {
        return featherValue;
    }

    public MutableLiveData<Float> getFusionValue() {
        return fusionValue;
    }

    public MutableLiveData<Float> getMtAlpha() {
        return mtAlpha;
    }

    public MutableLiveData<Float> getHTransformValue() {
        return hTransformValue;
    }

    public MutableLiveData<Float> getVTransformValue() {
        return vTransformValue;
    }

    public MutableLiveData<Bitmap> getLongPress() {
        return longPress;
    }

    public int getFeatherIntValue() {
        return (int) feather;
    }

    public int getFusionIntValue() {
        // For example, fusion 0.5 gives 50.
        return (int) (fusion * 100);
    }

    public int getMaterialIntAlpha() {
        return (int) (alpha * 100);
    }

    public int getHTransformIntValue() {
        // Returns the halved value, -50..50.
        return (int) hTransform;
    }

    public int getVTransformIntValue() {
        return (int) vTransform;
    }
    // endregion

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (skyHelper != null) {
            skyHelper.release();
            skyHelper = null;
        }
        if (skyMask != null) {
            skyMask.recycle();
            skyMask = null;
        }
        // featherMask may be the same object as skyMask, which was recycled just above, so it is
        // checked first.
        if (featherMask != null && !featherMask.isRecycled()) {
            featherMask.recycle();
        }
        featherMask = null;
        maskCanvas = null;
    }
}
