// Stand-in for the GL image library (com.brarazo.gles, not served): GLHighlightShadowFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * Lightens the shadows (shadows 0..1, 0 = unchanged) and darkens the highlights (highlights 0..1,
 * 1 = unchanged), keeping each pixel's colour ratio.
 */
public class GLHighlightShadowFilter extends GLPointFilter {
    private volatile float shadows = 0f;
    private volatile float highlights = 1f;

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, shadows, highlights);
    }

    static void apply(float[] rgb, float shadows, float highlights) {
        float lum = GLColor.clamp(rgb[0] * 0.3f + rgb[1] * 0.3f + rgb[2] * 0.3f, 0f, 1f);
        if (lum <= 0f) return;
        float shadow = GLColor.clamp((float) (Math.pow(lum, 1.0 / (shadows + 1f))
                - 0.76 * Math.pow(lum, 2.0 / (shadows + 1f))) - lum, 0f, 1f);
        float highlight = GLColor.clamp((float) (1.0 - (Math.pow(1f - lum, 1.0 / (2f - highlights))
                - 0.8 * Math.pow(1f - lum, 2.0 / (2f - highlights)))) - lum, -1f, 0f);
        float f = (lum + shadow + highlight) / lum;
        for (int i = 0; i < 3; i++) rgb[i] *= f;
    }
}
