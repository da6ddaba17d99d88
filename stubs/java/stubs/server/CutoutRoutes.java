// Stand-in for the AI image server's segmentation (v1/upload, part of StandInServer): the subject cut out by its colour.
package stubs.server;

import android.graphics.Bitmap;

/**
 * v1/upload (the form's head_img): the picture as PNG with every pixel whose colour lies within
 * {@link #TOLERANCE} (RGB distance) of the mean colour of the picture's outer row and column of
 * pixels (taken as the background) made fully transparent; all other pixels keep their colour,
 * opaque. Null when the form has no head_img picture.
 */
public final class CutoutRoutes {
    static final String SEGMENT = "/v1/upload";
    static final double TOLERANCE = 48;

    private CutoutRoutes() {
    }

    static byte[] segment(byte[] body, String boundary) {
        Bitmap picture = StandInServer.picture(body, boundary, "head_img");
        if (picture == null) {
            return null;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        double r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x > 0 && y > 0 && x < w - 1 && y < h - 1) continue;
                int c = px[y * w + x];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                n++;
            }
        }
        r /= n;
        g /= n;
        b /= n;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            double dr = ((c >> 16) & 0xff) - r, dg = ((c >> 8) & 0xff) - g, db = (c & 0xff) - b;
            px[i] = Math.sqrt(dr * dr + dg * dg + db * db) > TOLERANCE ? c | 0xff000000 : 0;
        }
        return StandInServer.png(px, w, h);
    }
}
