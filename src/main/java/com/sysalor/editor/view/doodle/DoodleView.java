/*
 * A zoomable cut-out editor that keeps an editable ARGB copy of the picture, a transparent traces
 * layer of the same size, and capped lists of snapshots for undo and redo. Touches go to the
 * detector bound to the current pen, or to the move detector when more than one finger is down.
 * startStroke, moveStroke and endStroke take bitmap coordinates, and drawStroke paints each
 * segment onto the traces or the editable copy depending on mode and pen. Snapshots are taken by
 * onFirstSize, by finished REFINE eraser or restore strokes, by setMaskBitmap and by
 * notifyItemFinishedDrawing. undo and redo copy a stored snapshot back into the editable bitmap.
 */
package com.sysalor.editor.view.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import androidx.lifecycle.MutableLiveData;

import com.sysalor.editor.view.ZoomableBitmapView;
import com.sysalor.editor.view.doodle.core.IDoodle;
import com.sysalor.editor.view.gesture.ITouchDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cut-out editor. The doodle bitmap is the source with the removed parts transparent. In CUTOUT
 * mode the brush draws lasso traces (tracesBitmap) that mark the subject for a manual cut; in
 * REFINE mode the pens edit the doodle bitmap: eraser (with feather), restore (paints the source
 * back with an alpha), magic refine and colour removal. Every finished edit is a history step for
 * undo / redo. One finger uses the current pen's detector, two fingers pan and zoom.
 */
public class DoodleView extends ZoomableBitmapView implements IDoodle {

    public enum Mode {
        CUTOUT,
        REFINE
    }

    /**
     * Once a push takes the list past 20, the oldest snapshot is recycled and removed, so the 21st
     * push drops the first one.
     */
    private static final int MAX_HISTORY = 20;

    /**
     * The only bitmap that eraser, restore, masks and history write into; the source itself stays
     * untouched.
     */
    private Bitmap doodleBitmap;
    private Canvas doodleCanvas;
    private Bitmap tracesBitmap;
    private Canvas tracesCanvas;

    private final Runnable onReady;
    private final IDoodleListener listener;

    /**
     * The last entry always mirrors the state now shown, so undo needs at least two entries.
     */
    private final ArrayList<Bitmap> undoStack = new ArrayList<>();
    private final ArrayList<Bitmap> redoStack = new ArrayList<>();
    /**
     * Set by any stroke segment, mask or finished item, and cleared only by clearCutoutTrace.
     */
    private boolean modified = false;

    private Mode mode = Mode.CUTOUT;
    private DoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private DoodleColor color = new DoodleColor(0xBFFFA602);
    private float size = 40f;
    private float touchOffset = 0f;
    private float eraseFeather = 0f;
    private float restoreAlpha = 255f;
    private float smartEraserRadius = 70f;
    private float smartEraserBrushSize = 100f;
    private int bgMode = 0;
    private boolean showSourceBitmap = false;
    private boolean optimizeDrawing;
    private boolean drawableOutside = true;
    private boolean scrolling = false;

    private final MutableLiveData<Boolean> isTouchLiveData = new MutableLiveData<>(false);
    private final Map<DoodlePen, ITouchDetector> touchDetectors = new HashMap<>();
    private ITouchDetector defaultTouchDetector;
    private ITouchDetector moveTouchDetector;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sourceHintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint checkerPaint = new Paint();
    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path strokePath = new Path();
    private float lastX;
    private float lastY;
    private boolean stroking = false;
    private float touchViewX = -1f;
    private float touchViewY = -1f;

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, Runnable onReady, IDoodleListener listener) {
        super(context, bitmap, 0.2f, 5f);
        this.optimizeDrawing = optimizeDrawing;
        this.onReady = onReady;
        this.listener = listener;
        // Edits go into this mutable copy; restore and setMaskBitmap read sourceBitmap to get the
        // original pixels back.
        doodleBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        doodleCanvas = new Canvas(doodleBitmap);
        tracesBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        tracesCanvas = new Canvas(tracesBitmap);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        sourceHintPaint.setAlpha(80);
        touchPaint.setStyle(Paint.Style.STROKE);
        touchPaint.setColor(Color.WHITE);
        touchPaint.setStrokeWidth(3f);
        // A 2×2 pattern repeated by the shader and scaled 16 times, so each square is 16 bitmap
        // pixels and grows with zoom, because onDraw scales the canvas first.
        Bitmap checker = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        checker.setPixel(0, 0, Color.LTGRAY);
        checker.setPixel(1, 1, Color.LTGRAY);
        checker.setPixel(1, 0, Color.WHITE);
        checker.setPixel(0, 1, Color.WHITE);
        BitmapShader shader = new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale(16f, 16f);
        shader.setLocalMatrix(m);
        checkerPaint.setShader(shader);
    }

    // region IDoodle
    @Override
    public Bitmap getDoodleBitmap() {
        return doodleBitmap;
    }

    @Override
    public float getSize() {
        return size;
    }

    // endregion

    // region settings
    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        refresh();
    }

    public void setPen(DoodlePen pen) {
        this.pen = pen;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getTouchOffset() {
        return touchOffset;
    }

    public void setTouchOffset(float touchOffset) {
        this.touchOffset = touchOffset;
    }

    public void setEraseFeather(float feather) {
        this.eraseFeather = feather;
    }

    public void setRestoreAlpha(float alpha) {
        this.restoreAlpha = alpha;
    }

    public float getSmartEraserRadius() {
        return smartEraserRadius;
    }

    public void setSmartEraserRadius(float radius) {
        this.smartEraserRadius = radius;
    }

    public void setSmartEraserBrushSize(float size) {
        this.smartEraserBrushSize = size;
    }

    /** 0 checkerboard (transparency), 1 white, 2 black behind the cut-out. */
    public void setBgMode(int bgMode) {
        this.bgMode = bgMode;
        refresh();
    }

    public void setShowSourceBitmap(boolean show) {
        this.showSourceBitmap = show;
        refresh();
    }

    public void setOptimizeDrawing(boolean optimizeDrawing) {
        this.optimizeDrawing = optimizeDrawing;
    }

    public boolean isDrawableOutside() {
        return drawableOutside;
    }

    public void setDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    public float getDoodleMinScale() {
        return minScale;
    }

    public void setDoodleMinScale(float doodleMinScale) {
        this.minScale = doodleMinScale;
    }

    public float getDoodleMaxScale() {
        return maxScale;
    }

    public void setDoodleMaxScale(float doodleMaxScale) {
        this.maxScale = doodleMaxScale;
    }

    public MutableLiveData<Boolean> getIsTouchLiveData() {
        return isTouchLiveData;
    }

    public ITouchDetector getDefaultTouchDetector() {
        return defaultTouchDetector;
    }

    public void setDefaultTouchDetector(ITouchDetector detector) {
        this.defaultTouchDetector = detector;
    }

    public ITouchDetector getMoveTouchDetector() {
        return moveTouchDetector;
    }

    public void setMoveTouchDetector(ITouchDetector detector) {
        this.moveTouchDetector = detector;
    }

    public void bindTouchDetector(DoodlePen pen, ITouchDetector detector) {
        touchDetectors.put(pen, detector);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public boolean isModified() {
        return modified;
    }
    // endregion

    // region coordinates
    /** The brush works touchOffset screen pixels above the finger. */
    @Override
    public float toY(float viewY) {
        // The offset is subtracted in view pixels before conversion; with an offset of 100, a
        // touch at y 500 acts as if it were at y 400, the same spot where onDraw draws the cursor
        // circle.
        return super.toY(viewY - touchOffset);
    }

    @Override
    protected void onFirstSize() {
        // This first snapshot is the base state that undo stops at, and it exists before either
        // ready callback runs.
        pushHistory();
        // The listener first, then the owner's own ready action, which sets the starting tool.
        if (listener != null) listener.onReady(this);
        if (onReady != null) onReady.run();
    }
    // endregion

    // region strokes
    /** Starts a stroke of the current pen at the bitmap point (x, y). */
    public void startStroke(float x, float y) {
        stroking = true;
        lastX = x;
        lastY = y;
        strokePath.reset();
        strokePath.moveTo(x, y);
        // Because lastX/lastY equal (x, y), this draws a zero-length line that the round cap turns
        // into a dot, so a plain tap still marks.
        drawStroke(x, y);
    }

    public void moveStroke(float x, float y) {
        if (!stroking) return;
        // Points off the bitmap are skipped but still update lastX/lastY, so the next segment
        // inside starts from where the finger really is.
        if (!drawableOutside && (x < 0 || y < 0 || x > sourceBitmap.getWidth() || y > sourceBitmap.getHeight())) {
            lastX = x;
            lastY = y;
            return;
        }
        strokePath.lineTo(x, y);
        drawStroke(x, y);
        lastX = x;
        lastY = y;
        refresh();
    }

    /** Ends the stroke; edits of the doodle bitmap become a history step. */
    public void endStroke() {
        if (!stroking) return;
        stroking = false;
        // Only these pens change the doodle bitmap through strokes; traces drawn by the brush or
        // refine pen, or in CUTOUT mode, add no history step.
        if (mode == Mode.REFINE && (pen == DoodlePen.ERASER || pen == DoodlePen.RESTORE)) {
            // A new edit makes the undone states unreachable, so they are recycled as they are
            // dropped.
            for (Bitmap b : redoStack) b.recycle();
            redoStack.clear();
            pushHistory();
        }
        refresh();
    }

    /** The last stroke's path in bitmap pixels. */
    public Path getStrokePath() {
        // A copy, so callers cannot change the path that is still being built.
        return new Path(strokePath);
    }

    private void drawStroke(float x, float y) {
        // size is in screen pixels; dividing by the zoom keeps the on-screen width the same, so
        // size 40 at scale 2 draws 20 bitmap pixels wide.
        float width = size / getAllScale();
        strokePaint.setStrokeWidth(width);
        // The paint is shared by every pen, so shader, blend mode, blur and alpha are reset before
        // each segment.
        strokePaint.setShader(null);
        strokePaint.setXfermode(null);
        strokePaint.setMaskFilter(null);
        strokePaint.setAlpha(255);
        // In CUTOUT every pen draws traces; in REFINE only BRUSH and REFINE do, and COLORREMOVAL
        // draws nothing here.
        if (mode == Mode.CUTOUT || pen == DoodlePen.BRUSH || pen == DoodlePen.REFINE) {
            // Lasso traces (and the refine stroke) go to the traces bitmap.
            strokePaint.setColor(color.getColor());
            strokePaint.setAlpha(255);
            tracesCanvas.drawLine(lastX, lastY, x, y, strokePaint);
            modified = true;
        } else if (pen == DoodlePen.ERASER) {
            // DST_OUT removes doodle alpha wherever the stroke covers it; the blur softens the
            // edge over eraseFeather screen pixels.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (eraseFeather > 0f) {
                strokePaint.setMaskFilter(new BlurMaskFilter(eraseFeather / getAllScale(), BlurMaskFilter.Blur.NORMAL));
            }
            doodleCanvas.drawLine(lastX, lastY, x, y, strokePaint);
            modified = true;
        } else if (pen == DoodlePen.RESTORE) {
            // The shader is not offset, so each covered pixel takes the source pixel at the same
            // position; alpha is clamped, so 128 blends the source back at about half strength.
            strokePaint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            strokePaint.setAlpha((int) Math.max(0f, Math.min(255f, restoreAlpha)));
            doodleCanvas.drawLine(lastX, lastY, x, y, strokePaint);
            modified = true;
        }
    }
    // endregion

    // region history
    private void pushHistory() {
        // An immutable copy, so later strokes on doodleBitmap do not change stored states.
        undoStack.add(doodleBitmap.copy(Bitmap.Config.ARGB_8888, false));
        while (undoStack.size() > MAX_HISTORY) {
            undoStack.remove(0).recycle();
        }
        notifyRefresh();
    }

    private void notifyRefresh() {
        if (listener != null) {
            // Undo is possible only above the base state, because the top entry is what is shown
            // now.
            listener.onRefresh(undoStack.size() > 1, !redoStack.isEmpty());
        }
    }

    private void showState(Bitmap state) {
        // Clearing first is needed because a normal draw would blend over what is left and could
        // not bring back erased transparency.
        doodleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        doodleCanvas.drawBitmap(state, 0f, 0f, null);
        refresh();
    }

    public boolean undo() {
        if (undoStack.size() <= 1) return false;
        // With history [A, B, C], undo moves C to redo and shows B; redo then moves C back and
        // shows it.
        redoStack.add(undoStack.remove(undoStack.size() - 1));
        showState(undoStack.get(undoStack.size() - 1));
        notifyRefresh();
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty()) return false;
        Bitmap state = redoStack.remove(redoStack.size() - 1);
        // The same bitmap object goes back onto the undo list without being copied.
        undoStack.add(state);
        showState(state);
        notifyRefresh();
        return true;
    }

    public void clearItemRedoStack() {
        for (Bitmap b : redoStack) {
            b.recycle();
        }
        redoStack.clear();
        notifyRefresh();
    }

    /** The item's bitmap becomes the doodle bitmap (drawn at once). */
    public void markItemToOptimizeDrawing(DoodleBitmapItem item) {
        if (item == null || item.getBitmap() == null) return;
        // Only shows the item; unlike notifyItemFinishedDrawing, it neither records a step nor
        // sets modified.
        showState(item.getBitmap());
    }

    /** The item's state is recorded as a history step. */
    public void notifyItemFinishedDrawing(DoodleBitmapItem item) {
        if (item == null || item.getBitmap() == null) return;
        showState(item.getBitmap());
        modified = true;
        pushHistory();
    }
    // endregion

    // region cut-out
    /** The cut result [mask] keeps the source where it is opaque. */
    public void setMaskBitmap(Bitmap mask) {
        // Rebuilt from the source, so earlier erases and restores are replaced; DST_IN keeps
        // source pixels scaled by the mask's alpha, and the mask is stretched to the bitmap size.
        doodleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        doodleCanvas.drawBitmap(sourceBitmap, 0f, 0f, null);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        doodleCanvas.drawBitmap(mask, null, new RectF(0f, 0f, doodleBitmap.getWidth(), doodleBitmap.getHeight()), p);
        for (Bitmap b : redoStack) b.recycle();
        redoStack.clear();
        modified = true;
        pushHistory();
        refresh();
    }

    /** Opaque where the lasso traces were drawn. */
    public Bitmap getTracesBitmap() {
        // A copy, so the caller can keep it while new traces are drawn.
        return tracesBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void clearCutoutTrace() {
        tracesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        modified = false;
    }

    /** Redraws the doodle bitmap from the last history step ([fromHistory]) before it is read. */
    public void refreshDoodleBitmap(boolean fromHistory) {
        // Drops any unsaved drawing on the doodle bitmap by copying the top snapshot back; with an
        // empty history nothing changes, and no redraw is requested.
        if (fromHistory && !undoStack.isEmpty()) {
            doodleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            doodleCanvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0f, 0f, null);
        }
    }

    public void refreshWithBackground() {
        refresh();
    }

    /** Hands the cut-out to the listener. */
    public void save() {
        // The listener gets its own copy; the runnable it receives redraws the view.
        Bitmap result = doodleBitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (listener != null) {
            listener.onSaved(this, result, new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }
    // endregion

    // region drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (doodleBitmap == null || doodleBitmap.isRecycled()) return;
        int count = canvas.save();
        // The same offset and zoom that strokes are mapped through, so bitmap coordinates line up
        // with the screen.
        canvas.translate(centerTranX + transX, centerTranY + transY);
        canvas.scale(getAllScale(), getAllScale());
        RectF bounds = new RectF(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (mode == Mode.CUTOUT) {
            canvas.drawBitmap(doodleBitmap, 0f, 0f, bitmapPaint);
            Paint tracePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            tracePaint.setAlpha(160);
            canvas.drawBitmap(tracesBitmap, 0f, 0f, tracePaint);
        } else {
            // White and black fill the whole drawable area, while the checkerboard covers only the
            // bitmap bounds.
            switch (bgMode) {
                case 1:
                    canvas.drawColor(Color.WHITE);
                    break;
                case 2:
                    canvas.drawColor(Color.BLACK);
                    break;
                default:
                    canvas.drawRect(bounds, checkerPaint);
                    break;
            }
            if (showSourceBitmap) {
                // Drawn at alpha 80 under the cut-out, so removed areas show faintly.
                canvas.drawBitmap(sourceBitmap, 0f, 0f, sourceHintPaint);
            }
            canvas.drawBitmap(doodleBitmap, 0f, 0f, bitmapPaint);
        }
        canvas.restoreToCount(count);
        // Drawn after the restore, so it is in view pixels; radius size/2 matches the on-screen
        // brush width, shifted up by touchOffset.
        if (touchViewX >= 0f && stroking) {
            canvas.drawCircle(touchViewX, touchViewY - touchOffset, size / 2f, touchPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        // The touch state changes only on the first finger down and on up or cancel, not on every
        // move or extra pointer.
        if (action == MotionEvent.ACTION_DOWN || !down) {
            isTouchLiveData.setValue(down);
        }
        // -1 hides the cursor circle once the finger lifts.
        touchViewX = down ? event.getX() : -1f;
        touchViewY = event.getY();
        ITouchDetector detector;
        // Without a move detector, multi-finger events also go to the pen's detector.
        if (event.getPointerCount() > 1 && moveTouchDetector != null) {
            detector = moveTouchDetector;
        } else {
            detector = touchDetectors.get(pen);
            if (detector == null) detector = defaultTouchDetector;
        }
        // Returning false when no detector exists means the view receives no further events of
        // that gesture.
        if (detector == null) return false;
        return detector.onTouchEvent(event);
    }
    // endregion

    public void release() {
        // Every bitmap this view owns is recycled; afterwards onDraw draws nothing because
        // doodleBitmap is recycled.
        for (Bitmap b : undoStack) b.recycle();
        for (Bitmap b : redoStack) b.recycle();
        undoStack.clear();
        redoStack.clear();
        if (tracesBitmap != null) tracesBitmap.recycle();
        if (doodleBitmap != null) doodleBitmap.recycle();
    }
}
