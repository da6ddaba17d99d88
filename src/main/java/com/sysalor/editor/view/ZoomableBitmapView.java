package com.sysalor.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

/**
 * A bitmap fitted and centred in the view, zoomed by a scale and moved by a translation over that fit (the doodle
 * and remove views): view and bitmap coordinates, zoom about a point, and the first time the view has a size.
 */
public abstract class ZoomableBitmapView extends View {
    protected final Bitmap sourceBitmap;
    protected boolean zoomerEnabled = false;
    protected float minScale;
    protected float maxScale;
    protected float centerScale = 1f;
    protected float centerTranX = 0f;
    protected float centerTranY = 0f;
    protected float scale = 1f;
    protected float transX = 0f;
    protected float transY = 0f;
    private boolean ready = false;

    protected ZoomableBitmapView(Context context, Bitmap bitmap, float minScale, float maxScale) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.sourceBitmap = bitmap;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public float getScale() {
        return scale;
    }

    public float getAllScale() {
        return centerScale * scale;
    }

    public float toX(float viewX) {
        return (viewX - centerTranX - transX) / getAllScale();
    }

    public float toY(float viewY) {
        return (viewY - centerTranY - transY) / getAllScale();
    }

    /** How far above the finger the brush draws (0: none); a pinch zooms about its own point, below the brush. */
    public float getTouchOffset() {
        return 0f;
    }

    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void enableZoomer(boolean enable) {
        zoomerEnabled = enable;
    }

    /** Zooms to [scale] (limited by min/max) keeping the bitmap point (px, py) in place. */
    public void zoomTo(float scale, float px, float py) {
        if (!zoomerEnabled) return;
        float s = Math.max(minScale, Math.min(maxScale, scale));
        float vx = centerTranX + transX + px * getAllScale();
        float vy = centerTranY + transY + py * getAllScale();
        this.scale = s;
        transX = vx - px * getAllScale() - centerTranX;
        transY = vy - py * getAllScale() - centerTranY;
        refresh();
    }

    public void setBitmapTranslation(float x, float y) {
        transX = x;
        transY = y;
        refresh();
    }

    public float getBitmapTranslationX() {
        return transX;
    }

    public float getBitmapTranslationY() {
        return transY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) return;
        centerScale = Math.min((float) w / sourceBitmap.getWidth(), (float) h / sourceBitmap.getHeight());
        centerTranX = (w - sourceBitmap.getWidth() * centerScale) / 2f;
        centerTranY = (h - sourceBitmap.getHeight() * centerScale) / 2f;
        if (!ready) {
            ready = true;
            onFirstSize();
        }
    }

    /** The view has a size for the first time: the bitmap's fit is known. */
    protected abstract void onFirstSize();
}
