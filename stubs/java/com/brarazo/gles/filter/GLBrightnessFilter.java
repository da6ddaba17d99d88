// Stand-in for the GL image library (com.brarazo.gles, not served): GLBrightnessFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Adds brightness (-1..1, 0 = unchanged) to each channel. */
public class GLBrightnessFilter extends GLPointFilter {
    private volatile float brightness = 0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, brightness);
    }

    static void apply(float[] rgb, float brightness) {
        for (int i = 0; i < 3; i++) rgb[i] += brightness;
    }
}
