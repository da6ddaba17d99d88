// Stand-in for the GL image library (com.brarazo.gles, not served): GLImageView, on the CPU, for the project's callers.
package com.brarazo.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brarazo.gles.filter.GLFilter;

/**
 * Shows an image through a filter. Changing a filter's values does not redraw by itself: call
 * {@link #requestRender()} (from any thread) afterwards. The view keeps the aspect ratio given to
 * {@link #setAspectRatio(float)} inside the space it is offered. Scale type
 * {@link #SCALE_TYPE_FIT_CENTER} shows the whole image centred; any other type fills the view,
 * cropping the image's overflow.
 */
public class GLImageView extends View {
    public static final int SCALE_TYPE_FIT_CENTER = 10;

    private final GLImage glImage;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private Bitmap frame;
    private volatile boolean dirty = true;
    private int scaleType = SCALE_TYPE_FIT_CENTER;
    private float aspectRatio = 0f;

    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glImage = new GLImage(context);
    }

    public GLImage getGLImage() {
        return glImage;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        glImage.setImage(bitmap);
        requestRender();
    }

    public void setFilter(GLFilter filter) {
        glImage.setFilter(filter);
        requestRender();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        requestRender();
    }

    /** width / height; 0 or less lets the view take the whole space offered. */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
        requestRender();
    }

    /** Renders the next frame with the filter's current values. */
    public void requestRender() {
        dirty = true;
        postInvalidate();
    }

    public void onResume() {
        requestRender();
    }

    /** Nothing renders between frames here, so there is nothing to stop. */
    public void onPause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0f) return;
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        if (width <= 0 || height <= 0) return;
        if (width / (float) height > aspectRatio) {
            width = Math.round(height * aspectRatio);
        } else {
            height = Math.round(width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap source = image;
        int vw = getWidth(), vh = getHeight();
        if (source == null || source.isRecycled() || vw <= 0 || vh <= 0) return;
        float scale = scaleType == SCALE_TYPE_FIT_CENTER
                ? Math.min(vw / (float) source.getWidth(), vh / (float) source.getHeight())
                : Math.max(vw / (float) source.getWidth(), vh / (float) source.getHeight());
        int dw = Math.max(1, Math.round(source.getWidth() * scale));
        int dh = Math.max(1, Math.round(source.getHeight() * scale));
        if (dirty || frame == null || frame.getWidth() != dw || frame.getHeight() != dh) {
            dirty = false;
            frame = glImage.render(dw, dh);
        }
        if (frame != null) {
            canvas.drawBitmap(frame, (vw - dw) / 2f, (vh - dh) / 2f, paint);
        }
    }
}
