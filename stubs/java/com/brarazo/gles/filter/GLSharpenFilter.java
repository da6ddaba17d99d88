// Stand-in for the GL image library (com.brarazo.gles, not served): GLSharpenFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Sharpens (positive, up to 4) or softens (negative, down to -4) edges; 0 = unchanged. */
public class GLSharpenFilter extends GLFilter {
    private volatile float sharpness = 0f;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        apply(pixels, width, height, sharpness);
    }

    static void apply(int[] pixels, int width, int height, float sharpness) {
        if (sharpness == 0f) return;
        float s = sharpness;
        GLColor.convolve3x3(pixels, width, height, new float[]{
                0f, -s, 0f,
                -s, 1f + 4f * s, -s,
                0f, -s, 0f});
    }
}
