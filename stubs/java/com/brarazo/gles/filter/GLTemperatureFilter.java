// Stand-in for the GL image library (com.brarazo.gles, not served): GLTemperatureFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** White balance: warms (above 5000 K) or cools (below) the image; 5000 = unchanged. */
public class GLTemperatureFilter extends GLPointFilter {
    private volatile float temperature = 5000f;

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, temperature);
    }

    static void apply(float[] rgb, float temperature) {
        float t = temperature < 5000f ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f);
        float[] warm = {0.93f, 0.54f, 0f};
        for (int i = 0; i < 3; i++) {
            float c = GLColor.clamp(rgb[i], 0f, 1f);
            float overlay = c < 0.5f ? 2f * c * warm[i] : 1f - 2f * (1f - c) * (1f - warm[i]);
            rgb[i] = GLColor.mix(c, overlay, t);
        }
    }
}
