// Stand-in for android-gpuimage-plus (org.wysaid.nativePort): the static entry points the project calls, in plain Java.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    /** Supplies images (e.g. filter textures) by name; the loaded bitmap is handed back to loadImageOK when done with. */
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    public static synchronized void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }

    /**
     * Hardens a soft matting mask: each mask value (largest of red, green, blue, scaled by alpha) of 128 or more becomes fully
     * opaque white, anything below becomes opaque black. Works in place when the mask is mutable,
     * otherwise on a copy; returns the refined mask (null for a null mask).
     */
    public static Bitmap nativeRefinement(Bitmap image, Bitmap mask) {
        if (mask == null || mask.isRecycled()) {
            return null;
        }
        Bitmap out = mask.isMutable() ? mask : mask.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int v = Math.max((c >> 16) & 0xff, Math.max((c >> 8) & 0xff, c & 0xff)) * ((c >>> 24) & 0xff) / 255;
            px[i] = v >= 128 ? 0xffffffff : 0xff000000;
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
