// Stand-in for the AI image server's enhancement (v3/increase, part of StandInServer): the picture upscaled and sharpened.
package stubs.server;

import android.graphics.Bitmap;

/**
 * v3/increase (the form's imageFile): the picture scaled to twice its width and height (filtered),
 * then sharpened by the 3 x 3 kernel [0 -1 0; -1 5 -1; 0 -1 0] (edges repeated, channels clamped
 * to 0..255, alpha kept), as PNG. Null when the form has no imageFile picture.
 */
public final class EnhanceRoutes {
    static final String INCREASE = "/v3/increase";

    private EnhanceRoutes() {
    }

    static byte[] enhance(byte[] body, String boundary) {
        Bitmap picture = StandInServer.picture(body, boundary, "imageFile");
        if (picture == null) {
            return null;
        }
        int w = picture.getWidth() * 2, h = picture.getHeight() * 2;
        Bitmap up = Bitmap.createScaledBitmap(picture, w, h, true);
        int[] px = new int[w * h], out = new int[w * h];
        up.getPixels(px, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int[] around = {px[y * w + Math.max(x - 1, 0)], px[y * w + Math.min(x + 1, w - 1)],
                        px[Math.max(y - 1, 0) * w + x], px[Math.min(y + 1, h - 1) * w + x]};
                int v = c & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int s = 5 * ((c >> shift) & 0xff);
                    for (int n : around) {
                        s -= (n >> shift) & 0xff;
                    }
                    v |= Math.max(0, Math.min(255, s)) << shift;
                }
                out[y * w + x] = v;
            }
        }
        return StandInServer.png(out, w, h);
    }
}
