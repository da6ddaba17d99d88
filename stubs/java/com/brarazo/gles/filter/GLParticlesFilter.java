// Stand-in for the GL image library (com.brarazo.gles, not served): GLParticlesFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * Film grain: adds noise of strength size (0 = none) to each pixel. The noise depends only on
 * the pixel position, so the same image renders the same grain every time.
 */
public class GLParticlesFilter extends GLPointFilter {
    private volatile float size = 0f;

    public void setSize(float size) {
        this.size = size;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, x, y, size);
    }

    static void apply(float[] rgb, float x, float y, float size) {
        if (size == 0f) return;
        double n = Math.sin(x * 12.9898 * 1000.0 + y * 78.233 * 1000.0) * 43758.5453;
        float noise = (float) (n - Math.floor(n)) - 0.5f;
        for (int i = 0; i < 3; i++) rgb[i] += noise * size;
    }
}
