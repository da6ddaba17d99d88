// Stand-in for the GL image library (com.brarazo.gles, not served): GLAutoFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * Automatic colour correction (grey world): scales red, green and blue so that the image's
 * average colour (avgRGB, each 0..1) becomes the grey of the same mean brightness. mix (0..1) blends from the original (0) to the corrected image (1).
 */
public class GLAutoFilter extends GLPointFilter {
    private volatile float[] avgRGB = {0.5f, 0.5f, 0.5f};
    private volatile float mix = 0f;

    public void setAvgRGB(float[] avgRGB) {
        this.avgRGB = avgRGB;
    }

    public float getMix() {
        return mix;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        float m = mix;
        if (m == 0f) return;
        float[] avg = avgRGB;
        float gray = (avg[0] + avg[1] + avg[2]) / 3f;
        for (int i = 0; i < 3; i++) {
            float gain = avg[i] > 0f ? gray / avg[i] : 1f;
            rgb[i] = GLColor.mix(rgb[i], rgb[i] * gain, m);
        }
    }
}
