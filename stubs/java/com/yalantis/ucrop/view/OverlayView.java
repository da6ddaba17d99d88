// Stand-in for uCrop (com.yalantis.ucrop): draws the crop frame, grid and dimmed surroundings, and lets the user resize the frame in freestyle mode.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.callback.OverlayViewChangeListener;

/**
 * The crop rectangle is centred in the view at the target aspect ratio. In freestyle mode its
 * corners can be dragged (and, with FREESTYLE_CROP_MODE_ENABLE, the whole frame moved by dragging
 * inside it); the new rectangle goes to the OverlayViewChangeListener when the finger lifts.
 */
public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    /**
     * uCrop also defines FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH (2). This stub has no such
     * constant: any nonzero mode draws corner handles, and only mode 1 lets a drag inside the
     * frame move it.
     */
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    /**
     * The grid is fixed at two lines each way, which makes a 3×3 grid. uCrop's grid row and column
     * counts can be set, and they default to two.
     */
    private static final int GRID_LINES = 2;

    private static final int NONE = -1, MOVE = 4;

    private final RectF cropViewRect = new RectF();
    private final RectF tempRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int thisWidth, thisHeight;
    private float targetAspectRatio;
    private boolean shouldSetupCropBounds;
    private boolean showCropFrame = true, showCropGrid = true;
    private int freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private OverlayViewChangeListener callback;

    private final float touchThreshold, cornerLength, minCropSize;
    private int touchCorner = NONE;
    private float previousX, previousY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        touchThreshold = 30 * density;
        cornerLength = 30 * density;
        minCropSize = 100 * density;
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(0x8c000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(1 * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80ffffff);
        gridPaint.setStrokeWidth(1 * density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setOverlayViewChangeListener(@Nullable OverlayViewChangeListener callback) {
        this.callback = callback;
    }

    @NonNull
    public RectF getCropViewRect() {
        return cropViewRect;
    }

    public int getFreestyleCropMode() {
        return freestyleCropMode;
    }

    public void setFreestyleCropMode(int freestyleCropMode) {
        this.freestyleCropMode = freestyleCropMode;
        postInvalidate();
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
        postInvalidate();
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
        postInvalidate();
    }

    public void setDimmedColor(int dimmedColor) {
        dimPaint.setColor(dimmedColor);
        postInvalidate();
    }

    /** Sets the crop rectangle's width / height; the rectangle is rebuilt once the view has a size. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (thisWidth > 0 && thisHeight > 0) {
            setupCropBounds();
            postInvalidate();
        } else {
            shouldSetupCropBounds = true;
        }
    }

    /** The largest rectangle of the target aspect ratio centred in the view (inside its padding). */
    public void setupCropBounds() {
        if (targetAspectRatio <= 0 || thisWidth <= 0 || thisHeight <= 0) {
            return;
        }
        int height = Math.round(thisWidth / targetAspectRatio);
        float left = getPaddingLeft(), top = getPaddingTop();
        if (height > thisHeight) {
            int width = Math.round(thisHeight * targetAspectRatio);
            float halfDiff = (thisWidth - width) / 2f;
            cropViewRect.set(left + halfDiff, top, left + halfDiff + width, top + thisHeight);
        } else {
            float halfDiff = (thisHeight - height) / 2f;
            cropViewRect.set(left, top + halfDiff, left + thisWidth, top + halfDiff + height);
        }
        if (callback != null) {
            callback.onCropRectUpdated(cropViewRect);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            thisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            thisHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (shouldSetupCropBounds) {
                shouldSetupCropBounds = false;
                setTargetAspectRatio(targetAspectRatio);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(cropViewRect, Path.Direction.CW);
        canvas.drawPath(dimPath, dimPaint);

        if (showCropGrid) {
            for (int i = 1; i <= GRID_LINES; i++) {
                float y = cropViewRect.top + cropViewRect.height() * i / (GRID_LINES + 1);
                float x = cropViewRect.left + cropViewRect.width() * i / (GRID_LINES + 1);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }
        if (freestyleCropMode != FREESTYLE_CROP_MODE_DISABLE) {
            RectF r = cropViewRect;
            float l = Math.min(cornerLength, r.width() / 2), m = Math.min(cornerLength, r.height() / 2);
            canvas.drawLine(r.left, r.top, r.left + l, r.top, cornerPaint);
            canvas.drawLine(r.left, r.top, r.left, r.top + m, cornerPaint);
            canvas.drawLine(r.right, r.top, r.right - l, r.top, cornerPaint);
            canvas.drawLine(r.right, r.top, r.right, r.top + m, cornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right - l, r.bottom, cornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right, r.bottom - m, cornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left + l, r.bottom, cornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left, r.bottom - m, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropViewRect.isEmpty() || freestyleCropMode == FREESTYLE_CROP_MODE_DISABLE) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchCorner = findTouchedCorner(x, y);
                if (touchCorner == NONE) {
                    return false;
                }
                previousX = x;
                previousY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && touchCorner != NONE) {
                    x = Math.min(Math.max(x, getPaddingLeft()), getWidth() - getPaddingRight());
                    y = Math.min(Math.max(y, getPaddingTop()), getHeight() - getPaddingBottom());
                    updateCropViewRect(x, y);
                    previousX = x;
                    previousY = y;
                    return true;
                }
                return touchCorner != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchCorner != NONE) {
                    touchCorner = NONE;
                    if (callback != null) {
                        callback.onCropRectUpdated(cropViewRect);
                    }
                    return true;
                }
                return false;
            default:
                return touchCorner != NONE;
        }
    }

    /** 0..3 = corner (top-left, top-right, bottom-right, bottom-left), MOVE = inside, NONE = elsewhere. */
    private int findTouchedCorner(float x, float y) {
        float[] corners = {cropViewRect.left, cropViewRect.top, cropViewRect.right, cropViewRect.top,
                cropViewRect.right, cropViewRect.bottom, cropViewRect.left, cropViewRect.bottom};
        int best = NONE;
        double bestDistance = touchThreshold;
        for (int i = 0; i < 4; i++) {
            double d = Math.hypot(x - corners[i * 2], y - corners[i * 2 + 1]);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        if (best == NONE && freestyleCropMode == FREESTYLE_CROP_MODE_ENABLE && cropViewRect.contains(x, y)) {
            return MOVE;
        }
        return best;
    }

    private void updateCropViewRect(float x, float y) {
        tempRect.set(cropViewRect);
        switch (touchCorner) {
            case 0: tempRect.set(x, y, cropViewRect.right, cropViewRect.bottom); break;
            case 1: tempRect.set(cropViewRect.left, y, x, cropViewRect.bottom); break;
            case 2: tempRect.set(cropViewRect.left, cropViewRect.top, x, y); break;
            case 3: tempRect.set(x, cropViewRect.top, cropViewRect.right, y); break;
            case MOVE: {
                float dx = x - previousX, dy = y - previousY;
                // Here the drag offset is clamped so the frame stops flush against the padded
                // edge. uCrop rejects a move that would push the frame out of the view, which
                // leaves the frame where it was.
                dx = Math.max(getPaddingLeft() - tempRect.left, Math.min(dx, getWidth() - getPaddingRight() - tempRect.right));
                dy = Math.max(getPaddingTop() - tempRect.top, Math.min(dy, getHeight() - getPaddingBottom() - tempRect.bottom));
                tempRect.offset(dx, dy);
                cropViewRect.set(tempRect);
                postInvalidate();
                return;
            }
            default: return;
        }
        boolean widthOk = tempRect.width() >= minCropSize;
        boolean heightOk = tempRect.height() >= minCropSize;
        cropViewRect.set(widthOk ? tempRect.left : cropViewRect.left,
                heightOk ? tempRect.top : cropViewRect.top,
                widthOk ? tempRect.right : cropViewRect.right,
                heightOk ? tempRect.bottom : cropViewRect.bottom);
        postInvalidate();
    }
}
