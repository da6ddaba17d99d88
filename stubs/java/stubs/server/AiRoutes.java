// Stand-in for the AI image server's work on an upload (part of StandInServer): the object removal fills the masked area.
package stubs.server;

import android.graphics.Bitmap;

/**
 * The result of an AI upload. v3/inpaintUpload (the form's imageFile and maskImageFile): the picture
 * with each masked pixel (mask value = max(R, G, B) * A / 255 above 0) replaced by the mean of the
 * nearest unmasked pixels left, right, above and below it, each weighted by the inverse of its
 * distance; sent back as PNG. v1/upload: the segmentation of CutoutRoutes. v3/replaceSky: the sky mask of SkyRoutes. v3/increase: the enhancement of EnhanceRoutes. Any other upload: its first file, as sent. Null when the form lacks
 * what the path needs. Pictures are read and written with the host's android.graphics.
 */
public final class AiRoutes {
    static final String INPAINT = "/v3/inpaintUpload";
    private static final java.util.concurrent.atomic.AtomicInteger inpaints = new java.util.concurrent.atomic.AtomicInteger();

    private AiRoutes() {
    }

    /** How many pictures the object removal has filled since the host started. */
    public static int inpaints() {
        return inpaints.get();
    }

    static byte[] result(String path, byte[] body, String boundary) {
        if (CutoutRoutes.SEGMENT.equals(path)) {
            return CutoutRoutes.segment(body, boundary);
        }
        if (SkyRoutes.REPLACE_SKY.equals(path)) {
            return SkyRoutes.mask(body, boundary);
        }
        if (EnhanceRoutes.INCREASE.equals(path)) {
            return EnhanceRoutes.enhance(body, boundary);
        }
        if (!INPAINT.equals(path)) {
            return StandInServer.firstFile(body, boundary);
        }
        Bitmap picture = StandInServer.picture(body, boundary, "imageFile");
        Bitmap marks = StandInServer.picture(body, boundary, "maskImageFile");
        if (picture == null || marks == null) {
            return null;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        if (marks.getWidth() != w || marks.getHeight() != h) {
            marks = Bitmap.createScaledBitmap(marks, w, h, false);
        }
        int[] px = new int[w * h], m = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        marks.getPixels(m, 0, w, 0, 0, w, h);
        boolean[] hole = new boolean[w * h];
        for (int i = 0; i < m.length; i++) {
            int c = m[i];
            hole[i] = Math.max((c >> 16) & 0xff, Math.max((c >> 8) & 0xff, c & 0xff)) * (c >>> 24) / 255 > 0;
        }
        int[] out = px.clone();
        int[][] steps = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!hole[y * w + x]) continue;
                double wsum = 0, a = 0, r = 0, g = 0, b = 0;
                for (int[] s : steps) {
                    int xx = x, yy = y, d = 0;
                    do {
                        xx += s[0];
                        yy += s[1];
                        d++;
                    } while (xx >= 0 && yy >= 0 && xx < w && yy < h && hole[yy * w + xx]);
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    int c = px[yy * w + xx];
                    double k = 1.0 / d;
                    wsum += k;
                    a += k * (c >>> 24);
                    r += k * ((c >> 16) & 0xff);
                    g += k * ((c >> 8) & 0xff);
                    b += k * (c & 0xff);
                }
                if (wsum > 0) {
                    out[y * w + x] = (int) Math.round(a / wsum) << 24 | (int) Math.round(r / wsum) << 16
                            | (int) Math.round(g / wsum) << 8 | (int) Math.round(b / wsum);
                }
            }
        }
        inpaints.incrementAndGet();
        return StandInServer.png(out, w, h);
    }
}
