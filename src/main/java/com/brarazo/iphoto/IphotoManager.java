/*
 * Declares static native bitmap operations whose bodies live in the native library "iphoto". The
 * static initializer loads that library when the class is first initialized, so every native call
 * depends on that load having succeeded. Callers pass Bitmap objects and numbers straight through
 * to native code. The only Java logic is getUsefulRect, which turns the native int array into a
 * Rect.
 */
package com.brarazo.iphoto;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class IphotoManager {

    public static native void adjustBitmap(Bitmap bitmap);

    public static native void nativeErode(Bitmap bitmap, int size);

    public static native void nativeInpaint(Bitmap bitmap, Bitmap mask);

    public static native void natvieBeauty(Bitmap bitmap, int smooth, int white);

    public static native void nativeNoise(Bitmap bitmap);

    public static native void nativeMotionBlur(Bitmap bitmap);

    public static native void nativeEdgeBlur(Bitmap bitmap, int radius, int edgeWidth);

    public static native boolean nativeIsEmpty(Bitmap bitmap);

    public static native int[] nativeGetUsefulRect(Bitmap bitmap);

    public static native void nativeGaussianBlur(Bitmap bitmap, int radius, int sigma);

    public static native void nativeSktch(Bitmap src_bitmap, Bitmap render_bitmap, int type);

    public static native void nativePencil(Bitmap src_bitmap, Bitmap render_bitmap, int type);

    public static native void nativeColorSktch(Bitmap src_bitmap, Bitmap render_bitmap, int type);

    public static native void nativeColorPencil(Bitmap src_bitmap, Bitmap render_bitmap, int type);

    /**
     * toRBGA and toARBG take the same argument list. The int array is created and sized by the
     * caller, not by this class.
     */
    public static native void toRBGA(byte[] bytes, int w, int h, int[] rbga);

    public static native void toARBG(byte[] bytes, int w, int h, int[] rbga);

    public static native double[] nativeCalculateAvgRGB(Bitmap bitmap);

    public static native void nativeFeatherEraser(Bitmap bitmap, float x, float y, int brush);

    public static native void nativeSmartEreasr(Bitmap bitmap, int x, int y, int bx, int by, int brush_size, int usefulColor);

    public static native void nativeBlRescue(Bitmap orgbitmap, Bitmap renderbitmap, int factor);

    public static native void nativeExposureRepair(Bitmap orgbitmap, Bitmap renderbitmap, int factor);

    public static native void nativeColorCastRescue(Bitmap orgbitmap, Bitmap renderbitmap, int factor);

    public static native void nativeGradienBlend(Bitmap bitmapb, Bitmap bitmape, Bitmap renderbitmap, float opacity);

    public static native void nativeChalkDrawing(Bitmap orgbitmap, Bitmap renderbitmap, Bitmap shadow);

    public static native void nativePaperEffects(Bitmap orgbitmap, Bitmap renderbitmap, Bitmap texture);

    public static native void nativeCreateEmoji(Bitmap ori, Bitmap emoji);

    public static native void nativeAdjustEmoji(Bitmap eye_bmp, Bitmap emoji_bmp, int idx);

    public static native void nativeReplaceColor(Bitmap bitmap, Bitmap rn_bitmap, int start, int end, int center);

    public static native void nativeStarSkyPhoto(Bitmap dst_bitmap, Bitmap star_bitmap, Bitmap txt_bitmap, int opa);

    public static native void nativeColorMatch(Bitmap base, Bitmap matching, Bitmap match_bitmap);

    /**
     * Reads the first four ints of the native result as left, top, right, bottom, which is the
     * Rect constructor's order. For example, {10, 20, 110, 220} gives a Rect 100 wide and 200
     * high. A result shorter than four elements throws ArrayIndexOutOfBoundsException, and a null
     * result throws NullPointerException.
     */
    public static Rect getUsefulRect(Bitmap bitmap) {
        int[] c = nativeGetUsefulRect(bitmap);
        return new Rect(c[0], c[1], c[2], c[3]);
    }

    static {
        // Runs once during class initialization, before any native method here can be called. If
        // the library is not found, System.loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize.
        System.loadLibrary("iphoto");
    }
}
