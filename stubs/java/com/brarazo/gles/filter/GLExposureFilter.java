// Stand-in for the GL image library (com.brarazo.gles, not served): GLExposureFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Multiplies each channel by 2^exposure (-10..10, 0 = unchanged). */
public class GLExposureFilter extends GLPointFilter {
    private volatile float exposure = 0f;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, exposure);
    }

    static void apply(float[] rgb, float exposure) {
        float f = (float) Math.pow(2.0, exposure);
        for (int i = 0; i < 3; i++) rgb[i] *= f;
    }
}
