// Stand-in for the GL image library (com.brarazo.gles, not served): GLLookupFilter00, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import android.graphics.Bitmap;

/**
 * A {@link GLLookupFilter} whose result is mixed with the original colour by intensity
 * (0 = unchanged, 1 = the table's colour).
 */
public class GLLookupFilter00 extends GLLookupFilter {
    private volatile float intensity = 1f;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        apply(pixels, bitmap, intensity);
    }
}
