// Stand-in for the GL image library (com.brarazo.gles, not served): GLSaturationFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

/** Mixes between the grey of the same luminance (0) and the colour (1, unchanged); above 1 colours get stronger. */
public class GLSaturationFilter extends GLPointFilter {
    private volatile float saturation = 1f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        apply(rgb, saturation);
    }

    static void apply(float[] rgb, float saturation) {
        float lum = GLColor.luminance(rgb);
        for (int i = 0; i < 3; i++) rgb[i] = GLColor.mix(lum, rgb[i], saturation);
    }
}
