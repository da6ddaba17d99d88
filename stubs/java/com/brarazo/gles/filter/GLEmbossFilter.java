// Stand-in for the GL image library (com.brarazo.gles, not served): GLEmbossFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Embosses the image: intensity 0 leaves it unchanged, higher values raise the edges more (up to 4). */
public class GLEmbossFilter extends GLFilter {
    private volatile float intensity = 0f;

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        float i = intensity;
        if (i == 0f) return;
        GLColor.convolve3x3(pixels, width, height, new float[]{
                -2f * i, -i, 0f,
                -i, 1f, i,
                0f, i, 2f * i});
    }
}
