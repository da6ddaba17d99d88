// Stand-in for the GL image library (com.brarazo.gles, not served): GLColor, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Colour maths shared by the filters (the same formulas the GLSL shaders of such filters use). */
final class GLColor {
    private GLColor() {
    }

    static final float LUM_R = 0.2125f, LUM_G = 0.7154f, LUM_B = 0.0721f;

    static void unpack(int c, float[] rgb) {
        rgb[0] = ((c >> 16) & 0xff) / 255f;
        rgb[1] = ((c >> 8) & 0xff) / 255f;
        rgb[2] = (c & 0xff) / 255f;
    }

    static int pack(int alpha, float[] rgb) {
        return (alpha << 24) | (toByte(rgb[0]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[2]);
    }

    static int toByte(float v) {
        if (!(v > 0f)) return 0;
        if (v >= 1f) return 255;
        return Math.round(v * 255f);
    }

    static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }

    static float smoothstep(float e0, float e1, float x) {
        if (e1 == e0) return x < e0 ? 0f : 1f;
        float t = clamp((x - e0) / (e1 - e0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    static float luminance(float[] rgb) {
        return rgb[0] * LUM_R + rgb[1] * LUM_G + rgb[2] * LUM_B;
    }

    /** RGB to YIQ in place. */
    static void rgbToYiq(float[] c) {
        float r = c[0], g = c[1], b = c[2];
        c[0] = 0.299f * r + 0.587f * g + 0.114f * b;
        c[1] = 0.596f * r - 0.274f * g - 0.322f * b;
        c[2] = 0.212f * r - 0.523f * g + 0.311f * b;
    }

    /** YIQ to RGB in place. */
    static void yiqToRgb(float[] c) {
        float y = c[0], i = c[1], q = c[2];
        c[0] = y + 0.956f * i + 0.621f * q;
        c[1] = y - 0.272f * i - 0.647f * q;
        c[2] = y - 1.105f * i + 1.702f * q;
    }

    /** RGB (0..1) to HSL in place: hue 0..1, saturation 0..1, lightness 0..1. */
    static void rgbToHsl(float[] c) {
        float r = c[0], g = c[1], b = c[2];
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f, h = 0f, s = 0f;
        float d = max - min;
        if (d > 0f) {
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == r) h = (g - b) / d + (g < b ? 6f : 0f);
            else if (max == g) h = (b - r) / d + 2f;
            else h = (r - g) / d + 4f;
            h /= 6f;
        }
        c[0] = h;
        c[1] = s;
        c[2] = l;
    }

    /** HSL to RGB in place (inverse of {@link #rgbToHsl}). */
    static void hslToRgb(float[] c) {
        float h = c[0], s = c[1], l = c[2];
        if (s <= 0f) {
            c[0] = c[1] = c[2] = l;
            return;
        }
        float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
        float p = 2f * l - q;
        c[0] = hue(p, q, h + 1f / 3f);
        c[1] = hue(p, q, h);
        c[2] = hue(p, q, h - 1f / 3f);
    }

    private static float hue(float p, float q, float t) {
        if (t < 0f) t += 1f;
        if (t > 1f) t -= 1f;
        if (t < 1f / 6f) return p + (q - p) * 6f * t;
        if (t < 0.5f) return q;
        if (t < 2f / 3f) return p + (q - p) * (2f / 3f - t) * 6f;
        return p;
    }

    /** 3×3 convolution of the RGB channels (edges repeat the border pixel); alpha is kept. */
    static void convolve3x3(int[] pixels, int width, int height, float[] kernel) {
        int[] src = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0f, g = 0f, b = 0f;
                int k = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.min(height - 1, Math.max(0, y + dy)) * width;
                    for (int dx = -1; dx <= 1; dx++, k++) {
                        float w = kernel[k];
                        if (w == 0f) continue;
                        int c = src[yy + Math.min(width - 1, Math.max(0, x + dx))];
                        r += w * ((c >> 16) & 0xff);
                        g += w * ((c >> 8) & 0xff);
                        b += w * (c & 0xff);
                    }
                }
                int a = src[y * width + x] >>> 24;
                pixels[y * width + x] = (a << 24) | (toByte(r / 255f) << 16) | (toByte(g / 255f) << 8) | toByte(b / 255f);
            }
        }
    }
}
