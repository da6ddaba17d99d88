// Stand-in for the AI image server's sky segmentation (v3/replaceSky, part of StandInServer): the sky found by its colour.
package stubs.server;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * v3/replaceSky (the form's head_img): an opaque PNG of the picture's size, white where the sky is
 * and black elsewhere. A pixel is sky-coloured when it is blue (blue above 100 and at least its
 * red and green) or bright (each channel above 200); the sky is the sky-coloured pixels reached
 * from the top row through sky-coloured neighbours (left, right, up, down). Null when the form has
 * no head_img picture.
 */
public final class SkyRoutes {
    static final String REPLACE_SKY = "/v3/replaceSky";

    private SkyRoutes() {
    }

    static byte[] mask(byte[] body, String boundary) {
        Bitmap picture = StandInServer.picture(body, boundary, "head_img");
        if (picture == null) {
            return null;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        java.util.Arrays.fill(out, 0xff000000);
        ArrayDeque<Integer> todo = new ArrayDeque<>();
        for (int x = 0; x < w; x++) {
            todo.add(x);
        }
        while (!todo.isEmpty()) {
            int i = todo.poll();
            if (out[i] != 0xff000000 || !sky(px[i])) continue;
            out[i] = 0xffffffff;
            int x = i % w, y = i / w;
            if (x > 0) todo.add(i - 1);
            if (x < w - 1) todo.add(i + 1);
            if (y > 0) todo.add(i - w);
            if (y < h - 1) todo.add(i + w);
        }
        return StandInServer.png(out, w, h);
    }

    private static boolean sky(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return (b > 100 && b >= r && b >= g) || (r > 200 && g > 200 && b > 200);
    }
}
