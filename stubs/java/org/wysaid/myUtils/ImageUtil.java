// Stand-in for android-gpuimage-plus (org.wysaid.myUtils): bitmap clipping and face finding helpers.
package org.wysaid.myUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.FaceDetector;

public class ImageUtil {

    public static class FaceRects {
        public int numOfFaces;
        public FaceDetector.Face[] faces;
    }

    /** A w x h ARGB_8888 bitmap holding bmp's pixels from (x, y); parts outside bmp stay transparent. */
    public static Bitmap createClippedBitmap(Bitmap bmp, int x, int y, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bmp, -x, -y, null);
        return out;
    }

    /**
     * Faces found by android.media.FaceDetector (at most 1); null for a null bitmap. Where the
     * platform detector cannot run, no faces are reported.
     */
    public static FaceRects findFaceByBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        FaceRects rects = new FaceRects();
        rects.faces = new FaceDetector.Face[1];
        try {
            // FaceDetector needs an RGB_565 bitmap of even width.
            int w = bmp.getWidth() & ~1, h = bmp.getHeight();
            if (w <= 0 || h <= 0) {
                return rects;
            }
            Bitmap input = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            new Canvas(input).drawBitmap(bmp, 0, 0, null);
            rects.numOfFaces = new FaceDetector(w, h, rects.faces.length).findFaces(input, rects.faces);
            input.recycle();
        } catch (Throwable t) {
            rects.numOfFaces = 0;
        }
        return rects;
    }
}
