// Stand-in for the GL image library (com.brarazo.gles, not served): GLHueFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Rotates the hue by hue degrees (0 = unchanged), keeping luma and chroma (in YIQ space). */
public class GLHueFilter extends GLPointFilter {
    private volatile float hue = 0f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, hue);
    }

    static void apply(float[] rgb, float hue) {
        if (hue % 360f == 0f) return;
        double a = Math.toRadians(hue % 360f);
        GLColor.rgbToYiq(rgb);
        float chroma = (float) Math.sqrt(rgb[1] * rgb[1] + rgb[2] * rgb[2]);
        double h = Math.atan2(rgb[2], rgb[1]) + a;
        rgb[1] = (float) (chroma * Math.cos(h));
        rgb[2] = (float) (chroma * Math.sin(h));
        GLColor.yiqToRgb(rgb);
    }
}
