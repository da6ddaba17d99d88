// Stand-in for the GL image library (com.brarazo.gles, not served): GLFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * One rendering pass over an image. The image is handed over as ARGB pixels (row-major,
 * width × height) and is changed in place. The base filter draws the image unchanged.
 * Setters may be called from any thread; the new value is used by the next render.
 */
public class GLFilter {

    public void draw(int[] pixels, int width, int height) {
    }
}
