// Stand-in for the cut-out models of the project's gpuimage-plus fork (org.wysaid.myUtils): person segmentation by a plain colour heuristic.
package org.wysaid.myUtils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * getInstance(0) segments a person, getInstance(1) (a CutOutSkyMobile) the sky. No learned model is
 * used: the person mask marks pixels whose colour differs from the mean colour of the image border
 * (taken as background). segment returns an inputSize x inputSize opaque grey mask (white =
 * foreground) with the input centred in it, or null before initialize.
 */
public class CutOutModel {
    private static final CutOutModel PERSON = new CutOutModel();
    private static final CutOutModel SKY = new CutOutSkyMobile();

    private static final int INPUT_SIZE = 512;

    private volatile boolean initialized;

    CutOutModel() {
    }

    public static CutOutModel getInstance(int type) {
        return type == 1 ? SKY : PERSON;
    }

    public boolean initialize(Context context) {
        initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getInputSize() {
        return INPUT_SIZE;
    }

    public Bitmap segment(Bitmap input) {
        if (!initialized || input == null || input.isRecycled()) {
            return null;
        }
        int w = Math.min(input.getWidth(), INPUT_SIZE), h = Math.min(input.getHeight(), INPUT_SIZE);
        Bitmap src = (w == input.getWidth() && h == input.getHeight()) ? input : Bitmap.createScaledBitmap(input, w, h, true);
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] mask = computeMask(px, w, h);
        int[] out = new int[INPUT_SIZE * INPUT_SIZE];
        java.util.Arrays.fill(out, 0xff000000);
        int ox = (INPUT_SIZE - w) / 2, oy = (INPUT_SIZE - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = mask[y * w + x];
                out[(y + oy) * INPUT_SIZE + x + ox] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap result = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
        return result;
    }

    /** Mask value 0..255 per pixel. */
    int[] computeMask(int[] px, int w, int h) {
        int band = Math.max(1, Math.min(w, h) / 50);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x >= band && x < w - band && y >= band && y < h - band) continue;
                int c = px[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        double br = (double) r / n, bg = (double) g / n, bb = (double) b / n;
        int[] mask = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            double dr = ((c >> 16) & 0xff) - br, dg = ((c >> 8) & 0xff) - bg, db = (c & 0xff) - bb;
            double d = Math.sqrt(dr * dr + dg * dg + db * db);
            // 0 at distance <= 30, 255 at >= 70, linear in between.
            mask[i] = (int) Math.max(0, Math.min(255, (d - 30) * 255 / 40));
        }
        return mask;
    }
}
