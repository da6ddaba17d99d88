// Stand-in for the GL image library (com.brarazo.gles, not served): GLImage, on the CPU, for the project's callers.
package com.brarazo.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brarazo.gles.filter.GLFilter;

/**
 * Renders an image through a filter off screen. The source bitmap is kept as given (not copied or
 * recycled); every {@link #save()} renders it anew with the filter's current values.
 */
public class GLImage {
    private volatile Bitmap image;
    private volatile GLFilter filter = new GLFilter();

    public GLImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GLFilter filter) {
        this.filter = filter != null ? filter : new GLFilter();
    }

    /** The filtered image at the source's size, as a new mutable ARGB_8888 bitmap; null without an image. */
    public Bitmap save() {
        Bitmap source = image;
        if (source == null || source.isRecycled()) return null;
        return render(source.getWidth(), source.getHeight());
    }

    /**
     * The filtered image scaled to width × height (the filter runs at that size, as it would on a
     * surface of that size); null without an image or for an empty size.
     */
    Bitmap render(int width, int height) {
        Bitmap source = image;
        if (source == null || source.isRecycled() || width <= 0 || height <= 0) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        filter.draw(pixels, width, height);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
