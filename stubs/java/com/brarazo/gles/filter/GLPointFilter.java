// Stand-in for the GL image library (com.brarazo.gles, not served): GLPointFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * A filter that maps each pixel's colour on its own. rgb holds red, green and blue in 0..1 and
 * is changed in place; x and y are the pixel's position in 0..1 (0,0 is the top-left corner).
 * Results are clamped to 0..1, alpha is kept.
 */
public abstract class GLPointFilter extends GLFilter {

    protected abstract void filter(float[] rgb, float x, float y);

    @Override
    public void draw(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        float fx = width > 1 ? 1f / (width - 1) : 0f;
        float fy = height > 1 ? 1f / (height - 1) : 0f;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int c = pixels[row + x];
                GLColor.unpack(c, rgb);
                filter(rgb, x * fx, y * fy);
                pixels[row + x] = GLColor.pack(c >>> 24, rgb);
            }
        }
    }
}
