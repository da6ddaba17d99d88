// Stand-in for the GL image library (com.brarazo.gles, not served): GLVignetteFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import android.graphics.PointF;

/**
 * Darkens the image toward vignetteColor with the distance from vignetteCenter (in 0..1 image
 * coordinates): nothing inside vignetteStart, fully the colour at distance 1.
 */
public class GLVignetteFilter extends GLPointFilter {
    private volatile PointF vignetteCenter = new PointF(0.5f, 0.5f);
    private volatile float[] vignetteColor = {0f, 0f, 0f};
    private volatile float vignetteStart = 0.3f;
    private static final float VIGNETTE_END = 1f;

    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, x, y, vignetteCenter, vignetteColor, vignetteStart, VIGNETTE_END);
    }

    static void apply(float[] rgb, float x, float y, PointF center, float[] color, float start, float end) {
        float dx = x - center.x, dy = y - center.y;
        float percent = GLColor.smoothstep(start, end, (float) Math.sqrt(dx * dx + dy * dy));
        if (percent <= 0f) return;
        for (int i = 0; i < 3; i++) rgb[i] = GLColor.mix(rgb[i], color[i], percent);
    }
}
