/*
 * Holds a picture, a layer of brush marks and a clone-stamp layer that is only made when first
 * needed, and keeps an undo/redo history whose entries are pen strokes or result items that carry
 * a new background. The gesture listener bound to the current pen calls startStroke, moveStroke
 * and endStroke in that order. Each segment is drawn straight into the marks or the clone layer,
 * and the finished stroke is pushed onto the history. Undo, redo and addItem all rebuild the
 * picture and both layers through applyTop, which replays only the strokes after the last
 * background. Undo/redo availability reaches the listener on the main thread.
 */
package com.sysalor.editor.view.remove;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.lifecycle.MutableLiveData;

import com.sysalor.editor.view.ZoomableBitmapView;
import com.sysalor.editor.view.gesture.ITouchDetector;
import com.sysalor.editor.view.remove.core.IRemove;
import com.sysalor.editor.view.remove.core.IRemoveItem;
import com.sysalor.editor.view.remove.core.IRemoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Object / blemish removal. The user marks what to remove with the brush (the marks are the
 * removeBitmap / maskBitmap); results of inpainting or blemish repair are added as items whose
 * background becomes the picture. Strokes and items make the undo / redo history. The PAINT pen
 * copies the picture from one brush size to its left (clone stamp) with the clone hardness and
 * alpha. One finger uses the current pen's detector, two fingers the move detector.
 */
public class RemoveView extends ZoomableBitmapView implements IRemove {

    public enum Mode {
        REMOVE_OBJECT,
        BLEMISH_REMOVAL
    }

    /**
     * The picture that strokes draw over; applyTop replaces it with the newest item background, or
     * with the inherited sourceBitmap when no item has one.
     */
    private Bitmap bitmap;
    /**
     * Brush marks in the picture's bitmap coordinates, sized once in the constructor; applyTop
     * clears and rebuilds the pixels but never reallocates the bitmap.
     */
    private final Bitmap markBitmap;
    private final Canvas markCanvas;
    /**
     * Clone-stamp layer, null until ensurePaintCanvas first needs it; onDraw draws it over the
     * picture and save merges it into the result.
     */
    private Bitmap paintBitmap;
    private Canvas paintCanvas;

    private final IRemoveListener listener;
    private final Runnable onReady;

    /**
     * History, oldest first; strokes and result items share one list, so undo takes back whichever
     * came last.
     */
    private final ArrayList<IRemoveItem> items = new ArrayList<>();
    /**
     * Steps taken back by undo, with the most recent at the end so redo restores them in reverse
     * order; a new stroke or item empties it.
     */
    private final ArrayList<IRemoveItem> redoItems = new ArrayList<>();
    /**
     * Set by brush and clone segments and by addItem; undo and redo leave it set.
     */
    private boolean modified = false;

    private Mode currentMode = Mode.REMOVE_OBJECT;
    private RemovePen pen = RemovePen.BRUSH;
    private RemoveShape shape = RemoveShape.HAND_WRITE;
    private RemoveColor color = new RemoveColor(0xBFFF4081);
    private float size = 40f;
    private int cloneHardness = 60;
    private int cloneAlpha = 100;
    private boolean enableTouch = true;
    private boolean enableOnlyScale = false;
    private boolean drawableOutside = true;
    private boolean showSizePreview = false;
    private boolean showOriginal = false;
    private boolean touching = false;

    private final MutableLiveData<Boolean> longPressLiveData = new MutableLiveData<>(false);
    /**
     * One detector per pen; onTouchEvent uses the current pen's detector for single-finger input.
     */
    private final Map<RemovePen, ITouchDetector> touchDetectors = new HashMap<>();
    private ITouchDetector moveTouchDetector;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by every segment and reset at the start of each drawStroke call; each Stroke keeps
     * its own copy for replay.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmap coordinates of the previous point; the next segment is drawn from here.
     */
    private float lastX;
    private float lastY;
    private boolean stroking = false;
    /**
     * The stroke being built between startStroke and endStroke.
     */
    private Stroke stroke;

    public RemoveView(Context context, Bitmap bitmap, boolean optimizeDrawing, IRemoveListener listener, Runnable onReady) {
        super(context, bitmap, 0.5f, 8f);
        this.bitmap = bitmap;
        this.listener = listener;
        this.onReady = onReady;
        // The marks share the picture's bitmap coordinates, so strokes are stored and drawn
        // without any conversion between the two.
        markBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        markCanvas = new Canvas(markBitmap);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setColor(0x88FFFFFF);
    }

    // region pictures
    /** The picture as it is now (source with every applied result). */
    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The brush marks (what to remove), opaque where marked. */
    public Bitmap getMaskBitmap() {
        return markBitmap;
    }

    /** A copy of the brush marks. */
    public Bitmap getRemoveBitmap() {
        // The copy is immutable, so a caller can keep it while the live marks go on changing.
        return markBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The picture with any clone-stamp painting, or null when it cannot be made. */
    public Bitmap save() {
        try {
            // Everything is composed into a new bitmap, so neither the picture nor the clone layer
            // is altered; any Throwable during allocation or drawing returns null.
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
            if (paintBitmap != null) {
                canvas.drawBitmap(paintBitmap, 0f, 0f, null);
            }
            if (listener != null) {
                // The listener gets the same result bitmap with a null callback.
                listener.onSaved(this, result, null);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }
    // endregion

    // region items / history
    public IRemoveItem getTopItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** Adds a history step; a background replaces the picture and clears the brush marks. */
    public void addItem(IRemoveItem item) {
        // A null item is ignored and leaves the history and the redo list as they were.
        if (item == null) return;
        items.add(item);
        // Like a finished stroke, a new item ends the redo branch.
        redoItems.clear();
        modified = true;
        applyTop();
    }

    /**
     * The picture is the background of the last item that has one (else the source); the marks
     * and clone painting are the strokes from that item on, drawn again.
     */
    private void applyTop() {
        // Walks back from the newest step to the last one with a background. For example, with
        // items [A(bg), S1, B(bg), S2], base is 2, so the picture is B's background and only S2 is
        // replayed. With no background anywhere, base ends at -1 and the picture falls back to
        // sourceBitmap.
        int base = items.size() - 1;
        while (base >= 0 && items.get(base).getBackground() == null) base--;
        bitmap = base >= 0 ? items.get(base).getBackground() : sourceBitmap;
        // Both layers are wiped before the replay, so undone strokes disappear and a background
        // step drops every mark made before it.
        markCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (paintCanvas != null) paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Math.max keeps the loop from starting at index -1 when no item has a background; every
        // stroke then replays.
        for (int i = Math.max(base, 0); i < items.size(); i++) {
            if (items.get(i) instanceof Stroke) ((Stroke) items.get(i)).replay();
        }
        notifyRefresh();
        refresh();
    }

    /** One stroke of a pen: a history step that draws its path on the marks or the clone painting. */
    private final class Stroke extends RemoveItemClear {
        /**
         * Path in bitmap coordinates built by startStroke and moveStroke; skipped outside points
         * leave gaps in it through moveTo.
         */
        private final Path path = new Path();
        /**
         * A copy of strokePaint, set in startStroke; replay and draw do nothing while it is null.
         */
        private Paint paint;
        private boolean onPaintLayer;

        Stroke() {
            super(RemoveView.this);
        }

        @Override
        public void draw(Canvas canvas) {
            if (paint != null) canvas.drawPath(path, paint);
        }

        /**
         * Redraws the stroke onto the layer it first drew on. applyTop calls it only after
         * clearing those layers, so nothing is doubled.
         */
        void replay() {
            if (paint == null) return;
            if (onPaintLayer) {
                draw(ensurePaintCanvas());
            } else {
                draw(markCanvas);
                // Eraser strokes carry a CLEAR xfermode and also cleared the clone layer when
                // drawn live, so their replay clears it again. Brush strokes have no xfermode and
                // touch only the marks.
                if (paint.getXfermode() != null && paintCanvas != null) draw(paintCanvas);
            }
        }
    }

    /**
     * Creates the clone layer at the picture's current size on first use; later calls return the
     * same canvas.
     */
    private Canvas ensurePaintCanvas() {
        if (paintBitmap == null) {
            paintBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBitmap);
        }
        return paintCanvas;
    }

    private void notifyRefresh() {
        if (listener == null) return;
        final boolean canUndo = !items.isEmpty();
        final boolean canRedo = !redoItems.isEmpty();
        // Both flags are read before any posting, so a posted call reports the state at the time
        // of this call. The listener is called directly on the main thread and posted from any
        // other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onRefresh(canUndo, canRedo);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRefresh(canUndo, canRedo));
        }
    }

    /**
     * Moves the newest step to the redo list and rebuilds the picture and layers; returns false
     * and changes nothing on an empty history.
     */
    public boolean undo() {
        if (items.isEmpty()) return false;
        redoItems.add(items.remove(items.size() - 1));
        applyTop();
        return true;
    }

    public boolean redo() {
        // Puts back the step undone most recently; false when there is nothing to redo.
        if (redoItems.isEmpty()) return false;
        items.add(redoItems.remove(redoItems.size() - 1));
        applyTop();
        return true;
    }

    @Override
    public boolean isModified() {
        return modified;
    }
    // endregion

    // region settings
    @Override
    public Mode getCurrentMode() {
        return currentMode;
    }

    @Override
    public void setCurrentMode(Mode mode) {
        currentMode = mode;
        refresh();
    }

    @Override
    public void setPen(RemovePen pen) {
        this.pen = pen;
    }

    @Override
    public RemovePen getPen() {
        return pen;
    }

    @Override
    public void setShape(RemoveShape shape) {
        this.shape = shape;
    }

    @Override
    public void setColor(RemoveColor color) {
        this.color = color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
        refresh();
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setCloneHardness(int hardness) {
        cloneHardness = hardness;
    }

    @Override
    public void setCloneAlpha(int alpha) {
        cloneAlpha = alpha;
    }

    @Override
    public void setEnableTouch(boolean enable) {
        enableTouch = enable;
    }

    @Override
    public void setEnableOnlyScale(boolean onlyScale) {
        enableOnlyScale = onlyScale;
    }

    public boolean getEnableOnlyScale() {
        return enableOnlyScale;
    }

    @Override
    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    /** Shows the brush size in the middle of the view (while its slider moves). */
    public void enablePreviewSize(boolean enable) {
        showSizePreview = enable;
        refresh();
    }

    public boolean isShowSizePreview() {
        return showSizePreview;
    }

    @Override
    public void bindTouchDetector(RemovePen pen, ITouchDetector detector) {
        touchDetectors.put(pen, detector);
    }

    @Override
    public void setMoveTouchDetector(ITouchDetector detector) {
        moveTouchDetector = detector;
    }

    @Override
    public MutableLiveData<Boolean> getLongPressLiveData() {
        return longPressLiveData;
    }

    @Override
    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        refresh();
    }

    @Override
    public boolean isTouching() {
        return touching;
    }
    // endregion

    // region coordinates
    @Override
    public float getUnitSize() {
        // Display density, i.e. pixels per dp.
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFirstSize() {
        // The listener is told first, then the runnable given to the constructor runs.
        if (listener != null) listener.onReady(this);
        if (onReady != null) onReady.run();
    }
    // endregion

    // region strokes
    public void startStroke(float x, float y) {
        stroking = true;
        lastX = x;
        lastY = y;
        stroke = new Stroke();
        // A moveTo followed by a lineTo to the same point gives a tap a zero-length segment, so
        // the replay of a tap still leaves a round dot.
        stroke.path.moveTo(x, y);
        stroke.path.lineTo(x, y);
        // drawStroke runs with lastX/lastY equal to (x, y). The zero-length line's round cap draws
        // a dot of brush width right away.
        drawStroke(x, y);
        // Copied after drawStroke so the stroke keeps the width, shader, alpha, blur and xfermode
        // that drawStroke set for this pen.
        stroke.paint = new Paint(strokePaint);
        // Chooses where replay draws: the clone layer for PAINT and COPY, otherwise the marks.
        stroke.onPaintLayer = pen == RemovePen.PAINT || pen == RemovePen.COPY;
    }

    public void moveStroke(float x, float y) {
        // Ignored unless startStroke ran first.
        if (!stroking) return;
        // With drawableOutside false, a point beyond the picture only moves the pen. moveTo leaves
        // a gap in the path, and lastX/lastY jump to the point, so the next inside segment starts
        // there instead of being joined across the outside part.
        if (!drawableOutside && (x < 0 || y < 0 || x > bitmap.getWidth() || y > bitmap.getHeight())) {
            lastX = x;
            lastY = y;
            stroke.path.moveTo(x, y);
            return;
        }
        drawStroke(x, y);
        stroke.path.lineTo(x, y);
        lastX = x;
        lastY = y;
        refresh();
    }

    public void endStroke() {
        // A second call, such as a lift after a long press already ended the stroke, is a no-op,
        // so a stroke enters the history only once.
        if (!stroking) return;
        stroking = false;
        // A stroke is one step of the history (undo takes it back).
        items.add(stroke);
        redoItems.clear();
        notifyRefresh();
        refresh();
    }

    private void drawStroke(float x, float y) {
        // Dividing by the total scale keeps the on-screen width constant: size 40 at scale 2 is 20
        // bitmap pixels, which show as 40 on screen.
        strokePaint.setStrokeWidth(size / getAllScale());
        // The shader, xfermode, mask filter and alpha are reset so that nothing from the previous
        // pen carries over to this segment.
        strokePaint.setShader(null);
        strokePaint.setXfermode(null);
        strokePaint.setMaskFilter(null);
        strokePaint.setAlpha(255);
        switch (pen) {
            case BRUSH:
                // The brush marks are opaque in the current colour; ERASER and ERASE share the
                // CLEAR case below.
                strokePaint.setColor(color.getColor());
                markCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                modified = true;
                break;
            case ERASER:
            case ERASE:
                // CLEAR makes covered pixels transparent on the marks and, when it exists, on the
                // clone layer.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                markCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                if (paintCanvas != null) {
                    paintCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                }
                break;
            case PAINT:
            case COPY:
                // Clone stamp: the picture is copied from the spot one brush size to the left of
                // the brush, softened by the hardness and faded by the alpha (0..100).
                ensurePaintCanvas();
                // The shader samples the current picture; CLAMP repeats edge pixels where the
                // offset reaches past an edge.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix offset = new Matrix();
                offset.setTranslate(size / getAllScale(), 0f);
                shader.setLocalMatrix(offset);
                strokePaint.setShader(shader);
                // Maps cloneAlpha 0..100 to 0..255 and clamps it; for example, 60 gives 153.
                strokePaint.setAlpha(Math.max(0, Math.min(255, (int) (cloneAlpha * 2.55f))));
                // Softness grows as hardness falls. With hardness 60, size 40 and scale 1, the
                // radius is (100-60)/100*40/2 = 8. Hardness 100 gives 0, and then no mask filter
                // is set.
                float blur = (100 - Math.max(0, Math.min(100, cloneHardness))) / 100f * size / 2f / getAllScale();
                if (blur > 0f) {
                    strokePaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
                }
                paintCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                modified = true;
                break;
            default:
                break;
        }
    }
    // endregion

    // region drawing / touch
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) return;
        // The saved state is restored before the size preview, so the circle is drawn in view
        // pixels.
        int count = canvas.save();
        // Uses the inherited offset and scale so that bitmap coordinates map onto the view.
        canvas.translate(centerTranX + transX, centerTranY + transY);
        canvas.scale(getAllScale(), getAllScale());
        if (showOriginal) {
            // Draws only sourceBitmap, which hides every result, the clone painting and the marks.
            canvas.drawBitmap(sourceBitmap, 0f, 0f, bitmapPaint);
        } else {
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
            if (paintBitmap != null) {
                canvas.drawBitmap(paintBitmap, 0f, 0f, bitmapPaint);
            }
            // Strokes are skipped because their pixels already sit in the two layers.
            for (IRemoveItem item : items) {
                if (!(item instanceof Stroke)) item.draw(canvas);
            }
            // The marks are drawn last, above everything.
            canvas.drawBitmap(markBitmap, 0f, 0f, bitmapPaint);
        }
        canvas.restoreToCount(count);
        if (showSizePreview) {
            // Its diameter in view pixels equals size, the brush's on-screen width.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, previewPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled, no event is consumed.
        if (!enableTouch) return false;
        int action = event.getActionMasked();
        // True for every event except a lift or a cancel.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        ITouchDetector detector;
        // Scale-only mode or a second finger routes to the move detector; a pen with no bound
        // detector also falls back to it below.
        if (enableOnlyScale || event.getPointerCount() > 1) {
            detector = moveTouchDetector;
        } else {
            detector = touchDetectors.get(pen);
        }
        if (detector == null) detector = moveTouchDetector;
        boolean handled = detector != null && detector.onTouchEvent(event);
        if (!touching) {
            // On lift the undo/redo state is reported after the detector has had the event to end
            // its stroke.
            notifyRefresh();
        }
        // Returning true while a finger is down keeps the later events of the gesture coming to
        // this view.
        return handled || touching;
    }
    // endregion

    public void release() {
        // The picture and the item backgrounds are left unrecycled here.
        if (markBitmap != null) markBitmap.recycle();
        if (paintBitmap != null) paintBitmap.recycle();
        items.clear();
        redoItems.clear();
    }
}
