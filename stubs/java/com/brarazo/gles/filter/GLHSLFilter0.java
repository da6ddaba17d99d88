// Stand-in for the GL image library (com.brarazo.gles, not served): GLHSLFilter0, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/**
 * Per-colour hue, saturation and lightness. Bands 1..8 are the hues of the adjust screen's colour
 * channels: red (0°), orange (30°), yellow (60°), green (120°), cyan (180°), blue (210°), magenta
 * (300°) and pink (330°); a pixel belongs to the two bands around its hue, weighted by closeness.
 * Each adjustment is in -0.5..0.5 (0 = unchanged): hue turns the colour by up to ±30°, saturation
 * scales it from 0 to 2 times, lightness moves it by up to ±0.5 (less for greyer pixels).
 */
public class GLHSLFilter0 extends GLPointFilter {
    private static final float[] CENTERS = {0f, 30f, 60f, 120f, 180f, 210f, 300f, 330f};

    private final float[] hue = new float[8];
    private final float[] sat = new float[8];
    private final float[] lum = new float[8];

    public void setHue(int band, float value) {
        hue[band - 1] = value;
    }

    public void setSat(int band, float value) {
        sat[band - 1] = value;
    }

    public void setLum(int band, float value) {
        lum[band - 1] = value;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        for (int i = 0; i < 8; i++) {
            if (hue[i] != 0f || sat[i] != 0f || lum[i] != 0f) {
                super.draw(pixels, width, height);
                return;
            }
        }
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        GLColor.rgbToHsl(rgb);
        float s = rgb[1];
        if (s > 0f) {
            float h = rgb[0] * 360f;
            float dh = 0f, ds = 0f, dl = 0f;
            for (int i = 0; i < 8; i++) {
                float w = weight(h, i);
                if (w <= 0f) continue;
                dh += w * hue[i];
                ds += w * sat[i];
                dl += w * lum[i];
            }
            float nh = (h + dh * 60f) / 360f;
            rgb[0] = nh - (float) Math.floor(nh);
            rgb[1] = GLColor.clamp(s * (1f + ds * 2f), 0f, 1f);
            rgb[2] = GLColor.clamp(rgb[2] + dl * s, 0f, 1f);
        }
        GLColor.hslToRgb(rgb);
    }

    /** 1 at the band's centre, falling linearly to 0 at the neighbouring bands' centres. */
    private static float weight(float h, int band) {
        float c = CENTERS[band];
        float prev = CENTERS[(band + 7) % 8], next = CENTERS[(band + 1) % 8];
        float toPrev = (c - prev + 360f) % 360f, toNext = (next - c + 360f) % 360f;
        float d = h - c;
        if (d > 180f) d -= 360f;
        if (d < -180f) d += 360f;
        if (d >= 0f) return d < toNext ? 1f - d / toNext : 0f;
        return -d < toPrev ? 1f + d / toPrev : 0f;
    }
}
