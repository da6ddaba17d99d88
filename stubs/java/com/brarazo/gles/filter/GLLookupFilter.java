// Stand-in for the GL image library (com.brarazo.gles, not served): GLLookupFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import android.graphics.Bitmap;

/**
 * Colour lookup table: each colour is replaced by the one the table bitmap holds for it. The table
 * is made of size×size tiles of size×size pixels (size³ pixels in all, e.g. 512×512 with 8×8 tiles
 * of 64, or a 4096×64 strip of 64 tiles): the tile is chosen by blue, the pixel in it by red (x)
 * and green (y). Between two blue tiles the result is mixed. Without a table the image is unchanged.
 */
public class GLLookupFilter extends GLFilter {
    protected volatile Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        apply(pixels, bitmap, 1f);
    }

    static void apply(int[] pixels, Bitmap table, float intensity) {
        if (table == null || table.isRecycled() || intensity == 0f) return;
        int tw = table.getWidth(), th = table.getHeight();
        int size = (int) Math.round(Math.cbrt((double) tw * th));
        if (size < 2 || tw % size != 0) return;
        int perRow = tw / size;
        int[] lut = new int[tw * th];
        table.getPixels(lut, 0, tw, 0, 0, tw, th);
        float[] rgb = new float[3];
        float[] a = new float[3];
        float[] b = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            GLColor.unpack(c, rgb);
            float blue = rgb[2] * (size - 1);
            int t1 = (int) Math.floor(blue), t2 = (int) Math.ceil(blue);
            int px = Math.round(rgb[0] * (size - 1)), py = Math.round(rgb[1] * (size - 1));
            GLColor.unpack(lut[index(t1, px, py, size, perRow, tw)], a);
            GLColor.unpack(lut[index(t2, px, py, size, perRow, tw)], b);
            float f = blue - t1;
            for (int k = 0; k < 3; k++) {
                rgb[k] = GLColor.mix(rgb[k], GLColor.mix(a[k], b[k], f), intensity);
            }
            pixels[i] = GLColor.pack(c >>> 24, rgb);
        }
    }

    private static int index(int tile, int px, int py, int size, int perRow, int tw) {
        int x = (tile % perRow) * size + px;
        int y = (tile / perRow) * size + py;
        return y * tw + x;
    }
}
