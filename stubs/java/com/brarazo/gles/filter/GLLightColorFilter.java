// Stand-in for the GL image library (com.brarazo.gles, not served): GLLightColorFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Tint of the white balance: shifts colours toward magenta (positive, up to 100) or green (negative); 0 = unchanged. */
public class GLLightColorFilter extends GLPointFilter {
    private volatile float tint = 0f;

    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, tint);
    }

    static void apply(float[] rgb, float tint) {
        if (tint == 0f) return;
        GLColor.rgbToYiq(rgb);
        rgb[2] = GLColor.clamp(rgb[2] + tint / 100f * 0.5226f * 0.1f, -0.5226f, 0.5226f);
        GLColor.yiqToRgb(rgb);
    }
}
