// Stand-in for the GL image library (com.brarazo.gles, not served): GLGammaFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Raises each channel to the power gamma (0..3, 1 = unchanged). */
public class GLGammaFilter extends GLPointFilter {
    private volatile float gamma = 1f;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, gamma);
    }

    static void apply(float[] rgb, float gamma) {
        for (int i = 0; i < 3; i++) rgb[i] = (float) Math.pow(Math.max(rgb[i], 0f), gamma);
    }
}
