// Stand-in for the GL image library (com.brarazo.gles, not served): GLContrastFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Scales each channel around mid-grey by contrast (0..4, 1 = unchanged). */
public class GLContrastFilter extends GLPointFilter {
    private volatile float contrast = 1f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, contrast);
    }

    static void apply(float[] rgb, float contrast) {
        for (int i = 0; i < 3; i++) rgb[i] = (rgb[i] - 0.5f) * contrast + 0.5f;
    }
}
