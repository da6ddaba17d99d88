// Stand-in for the GL image library (com.brarazo.gles, not served): GLVibranceFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Strengthens (positive) or weakens (negative) the less saturated colours more than the saturated ones; 0 = unchanged. */
public class GLVibranceFilter extends GLPointFilter {
    private volatile float vibrance = 0f;

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, vibrance);
    }

    static void apply(float[] rgb, float vibrance) {
        float average = (rgb[0] + rgb[1] + rgb[2]) / 3f;
        float mx = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float amt = (mx - average) * (-vibrance * 3f);
        for (int i = 0; i < 3; i++) rgb[i] = GLColor.mix(rgb[i], mx, amt);
    }
}
