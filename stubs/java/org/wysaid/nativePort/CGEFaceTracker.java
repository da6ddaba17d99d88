// Stand-in for android-gpuimage-plus (org.wysaid.nativePort): matting, ROI and inpainting helpers in plain Java.
package org.wysaid.nativePort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Masks are read as a value 0..255 = the largest of red, green, blue scaled by alpha (so opaque grey
 * masks, coloured strokes and alpha-only masks all work) and are written as opaque grey ARGB_8888
 * bitmaps.
 */
public class CGEFaceTracker {
    private boolean released;

    private CGEFaceTracker() {
    }

    public static CGEFaceTracker createFaceTracker() {
        return new CGEFaceTracker();
    }

    public void release() {
        released = true;
    }

    /** Scales the coarse model mask to the image size and sharpens it around 50%; null when there is no mask. */
    public Bitmap autoMatting(Context context, Bitmap image, Bitmap coarseMask) {
        checkAlive();
        if (image == null || coarseMask == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        int[] m = maskValues(coarseMask, w, h);
        for (int i = 0; i < m.length; i++) {
            m[i] = clamp((m[i] - 128) * 2 + 128);
        }
        return maskBitmap(m, w, h);
    }

    /**
     * Trimap matting: trimap values >= 200 are foreground, <= 55 background; each unknown pixel
     * gets an opacity from how close its colour is to the mean foreground vs. background colour.
     */
    public Bitmap manualMatting(Context context, Bitmap image, Bitmap trimap) {
        checkAlive();
        int w = image.getWidth(), h = image.getHeight();
        int[] img = pixels(image);
        int[] t = maskValues(trimap, w, h);
        long[] fg = new long[4], bg = new long[4];
        for (int i = 0; i < t.length; i++) {
            long[] acc = t[i] >= 200 ? fg : t[i] <= 55 ? bg : null;
            if (acc != null) {
                int c = img[i];
                acc[0] += (c >> 16) & 0xff;
                acc[1] += (c >> 8) & 0xff;
                acc[2] += c & 0xff;
                acc[3]++;
            }
        }
        int[] out = new int[t.length];
        for (int i = 0; i < t.length; i++) {
            if (t[i] >= 200) {
                out[i] = 255;
            } else if (t[i] <= 55) {
                out[i] = 0;
            } else if (fg[3] == 0 || bg[3] == 0) {
                out[i] = fg[3] == 0 ? 0 : 255;
            } else {
                double df = colorDistance(img[i], fg);
                double db = colorDistance(img[i], bg);
                out[i] = df + db == 0 ? 128 : clamp((int) Math.round(255 * db / (df + db)));
            }
        }
        return maskBitmap(out, w, h);
    }

    /** Same trimap matting as manualMatting, for a trimap painted over an earlier result. */
    public Bitmap manualRefine(Context context, Bitmap image, Bitmap trimap) {
        return manualMatting(context, image, trimap);
    }

    /** The image with its alpha multiplied by the mask (mask scaled to the image size if needed). */
    public Bitmap getForeground(Bitmap image, Bitmap mask) {
        checkAlive();
        int w = image.getWidth(), h = image.getHeight();
        int[] px = pixels(image);
        int[] m = maskValues(mask, w, h);
        for (int i = 0; i < px.length; i++) {
            int a = ((px[i] >>> 24) * m[i]) / 255;
            px[i] = (a << 24) | (px[i] & 0x00ffffff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Bounding box of the non-zero mask pixels (right/bottom exclusive); an empty Rect when there are none. */
    public Rect getROI(Context context, Bitmap mask) {
        checkAlive();
        int w = mask.getWidth(), h = mask.getHeight();
        int[] m = maskValues(mask, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (m[y * w + x] > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        return right < 0 ? new Rect() : new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * Fills the pixels under the mask from their unmasked surroundings, ring by ring from the
     * border of the hole inwards (each filled pixel = mean of its already known 8 neighbours).
     * Returns a new bitmap; the inputs are not changed.
     */
    public Bitmap inpaint(Bitmap image, Bitmap mask) {
        checkAlive();
        int w = image.getWidth(), h = image.getHeight();
        int[] px = pixels(image);
        int[] m = maskValues(mask, w, h);
        boolean[] known = new boolean[px.length];
        int[] holes = new int[px.length];
        int count = 0;
        for (int i = 0; i < px.length; i++) {
            known[i] = m[i] == 0;
            if (!known[i]) holes[count++] = i;
        }
        if (count == px.length) {
            count = 0; // nothing to fill from: leave the image as it is
        }
        int[] next = new int[px.length];
        int[] ring = new int[count];
        while (count > 0) {
            int filled = 0, left = 0;
            for (int k = 0; k < count; k++) {
                int i = holes[k];
                int x = i % w, y = i / w;
                long a = 0, r = 0, g = 0, b = 0;
                int n = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) continue;
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w || (dx == 0 && dy == 0)) continue;
                        int j = yy * w + xx;
                        if (!known[j]) continue;
                        int c = px[j];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                if (n > 0) {
                    next[i] = (int) ((a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n));
                    ring[filled++] = i;
                } else {
                    holes[left++] = i;
                }
            }
            for (int k = 0; k < filled; k++) {
                px[ring[k]] = next[ring[k]];
                known[ring[k]] = true;
            }
            count = left;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private void checkAlive() {
        if (released) {
            throw new IllegalStateException("CGEFaceTracker already released");
        }
    }

    private static double colorDistance(int c, long[] mean) {
        double dr = ((c >> 16) & 0xff) - (double) mean[0] / mean[3];
        double dg = ((c >> 8) & 0xff) - (double) mean[1] / mean[3];
        double db = (c & 0xff) - (double) mean[2] / mean[3];
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    static int[] pixels(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    /** Mask values 0..255 at w x h (the mask is scaled with filtering when its size differs). */
    static int[] maskValues(Bitmap mask, int w, int h) {
        Bitmap src = mask;
        if (mask.getWidth() != w || mask.getHeight() != h) {
            src = Bitmap.createScaledBitmap(mask, w, h, true);
        }
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int v = Math.max((c >> 16) & 0xff, Math.max((c >> 8) & 0xff, c & 0xff));
            px[i] = v * (c >>> 24) / 255;
        }
        return px;
    }

    static Bitmap maskBitmap(int[] values, int w, int h) {
        int[] px = new int[values.length];
        for (int i = 0; i < px.length; i++) {
            int v = values[i];
            px[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
