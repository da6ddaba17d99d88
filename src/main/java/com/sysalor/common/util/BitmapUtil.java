package com.sysalor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Decoding, scaling, cutting and saving of bitmaps. The decoders return null when the source is
 * missing or cannot be decoded; the others return null for an unusable input bitmap.
 * <p>
 * Naming of the decoders: the plain ones (decodeUri, decodeFile, getDecodeBitmap, ...) sample the
 * image down by powers of two until both sides are at most {@link #MAX_SIDE}; the ones taking a
 * width and height return the image scaled to fit inside that box; the SourceSize, RealSize and
 * Source ones decode every pixel. Only the CorrectDirection ones turn the image upright from its
 * EXIF orientation.
 */
public class BitmapUtil {

    /** Longest side the plain decoders and scaleToLimit let through, in pixels. */
    public static final int MAX_SIDE = 4096;

    /** Orientation value of createGradientBitmap: colours run from top to bottom. */
    public static final int GRADIENT_VERTICAL = 0;

    /** Orientation value of createGradientBitmap: colours run from left to right. */
    public static final int GRADIENT_HORIZONTAL = 1;

    private static final String ASSET_URI_PREFIX = "file:///android_asset/";

    /** Not null, not recycled and at least 1x1. */
    public static boolean isUseful(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    /** Frees the pixels of a bitmap that is not already recycled; null is ignored. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A mutable copy in the same config (ARGB_8888 when it has none). */
    public static Bitmap copy(Bitmap bitmap) {
        if (!isUseful(bitmap)) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    /** A mutable ARGB_8888 copy. */
    public static Bitmap createdBitmap(Bitmap bitmap) {
        if (!isUseful(bitmap)) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A width x height ARGB_8888 bitmap filled with color. */
    public static Bitmap createdBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A new mutable ARGB_8888 bitmap of the same size with the bitmap drawn on it. */
    public static Bitmap createBitmap(Bitmap bitmap) {
        return createBitmap(bitmap, Color.TRANSPARENT);
    }

    /**
     * A new ARGB_8888 bitmap of the same size filled with backgroundColor, with the bitmap drawn
     * over it, so transparent parts show the colour.
     */
    public static Bitmap createBitmap(Bitmap bitmap, int backgroundColor) {
        if (!isUseful(bitmap)) {
            return null;
        }
        Bitmap result = createdBitmap(bitmap.getWidth(), bitmap.getHeight(), backgroundColor);
        new Canvas(result).drawBitmap(bitmap, 0f, 0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** The bitmap centred in a transparent border of padding pixels on every side. */
    public static Bitmap bitmapPadding(Bitmap bitmap, int padding) {
        if (!isUseful(bitmap)) {
            return null;
        }
        int p = Math.max(0, padding);
        Bitmap result = createdBitmap(bitmap.getWidth() + 2 * p, bitmap.getHeight() + 2 * p, Color.TRANSPARENT);
        new Canvas(result).drawBitmap(bitmap, p, p, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A width x height gradient of colors (spread evenly when positions is null), running in the
     * direction of orientation: {@link #GRADIENT_HORIZONTAL} or {@link #GRADIENT_VERTICAL}.
     */
    public static Bitmap createGradientBitmap(int width, int height, int[] colors, float[] positions, int orientation) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (colors == null || colors.length == 0) {
            return bitmap;
        }
        if (colors.length == 1) {
            bitmap.eraseColor(colors[0]);
            return bitmap;
        }
        float endX = orientation == GRADIENT_VERTICAL ? 0f : bitmap.getWidth();
        float endY = orientation == GRADIENT_VERTICAL ? bitmap.getHeight() : 0f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0f, 0f, endX, endY, colors, positions, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), paint);
        return bitmap;
    }

    /** The drawable at its intrinsic size (1x1 when it has none); a BitmapDrawable gives its own bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    // ---------------------------------------------------------------- scaling

    /** The bitmap stretched to exactly width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (!isUseful(bitmap) || width <= 0 || height <= 0) {
            return null;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap scaled by scaleX across and scaleY down, e.g. 0.5 and 0.5 halve both sides. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (!isUseful(bitmap) || scaleX <= 0f || scaleY <= 0f) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap scaled on each axis on its own to exactly width x height. */
    public static Bitmap scaleXYBitmap(Bitmap bitmap, int width, int height) {
        if (!isUseful(bitmap) || width <= 0 || height <= 0) {
            return null;
        }
        return scaleBitmap(bitmap, width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
    }

    /**
     * The bitmap scaled down, keeping its shape, until its longer side is at most {@link #MAX_SIDE};
     * a bitmap within the limit (or an unusable one) is returned as it is.
     */
    public static Bitmap scaleToLimit(Bitmap bitmap) {
        if (!isUseful(bitmap)) {
            return bitmap;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= MAX_SIDE) {
            return bitmap;
        }
        float scale = MAX_SIDE / (float) longSide;
        return Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)),
                true);
    }

    /**
     * How many times the bitmap is larger than the reqWidth x reqHeight box, on its worse axis, and
     * never below 1; dividing both sides by it fits the bitmap in the box. For example, 2340x1080
     * against 468x468 gives 5.
     */
    public static float calculateInSampleScale(Bitmap bitmap, float reqWidth, float reqHeight) {
        if (!isUseful(bitmap) || reqWidth <= 0f || reqHeight <= 0f) {
            return 1f;
        }
        float scale = Math.max(bitmap.getWidth() / reqWidth, bitmap.getHeight() / reqHeight);
        return Math.max(1f, scale);
    }

    /**
     * The largest power-of-two sample size that still decodes the image in options (bounds already
     * read) at least reqWidth x reqHeight. A size of 0 or less stands for the screen's size.
     */
    public static int calculateInSampleSize(Context context, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            DisplayMetrics metrics = (context != null ? context.getResources()
                    : android.content.res.Resources.getSystem()).getDisplayMetrics();
            if (reqWidth <= 0) {
                reqWidth = metrics.widthPixels;
            }
            if (reqHeight <= 0) {
                reqHeight = metrics.heightPixels;
            }
        }
        return sampleSizeAtLeast(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    // ---------------------------------------------------------------- cutting and pasting

    /** The part of the bitmap inside rect, clipped to the bitmap; null when nothing is left. */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        if (!isUseful(bitmap) || rect == null) {
            return null;
        }
        Rect clipped = new Rect(rect);
        if (!clipped.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || clipped.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, clipped.left, clipped.top, clipped.width(), clipped.height());
    }

    /**
     * A copy of source with patch drawn over the rect area (patch is stretched to the rect). The
     * source itself is not changed.
     */
    public static Bitmap fixBitmap(Bitmap source, Bitmap patch, Rect rect) {
        if (!isUseful(source)) {
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (isUseful(patch) && rect != null && !rect.isEmpty()) {
            new Canvas(result).drawBitmap(patch, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    /**
     * The smallest part of the bitmap holding every pixel that is not fully transparent; an
     * all-transparent bitmap is returned as it is.
     */
    public static Bitmap cropTransparent(Bitmap bitmap) {
        if (!isUseful(bitmap)) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[row + x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        if (left == 0 && top == 0 && right == width - 1 && bottom == height - 1) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * A copy whose alpha is eroded by radius pixels: each pixel keeps the smallest alpha found
     * within radius pixels across and down, so opaque areas shrink away from their transparent
     * edges. Colours are kept. A radius of 0 or less gives an unchanged copy.
     */
    public static Bitmap erodeBitmap(Bitmap bitmap, int radius) {
        if (!isUseful(bitmap)) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius <= 0) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] alpha = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            alpha[i] = pixels[i] >>> 24;
        }
        // Square window minimum, done as a row pass then a column pass.
        int[] rowMin = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int min = 255;
                int from = Math.max(0, x - radius);
                int to = Math.min(width - 1, x + radius);
                for (int k = from; k <= to && min > 0; k++) {
                    min = Math.min(min, alpha[row + k]);
                }
                // Pixels past the edge count as transparent.
                if (x - radius < 0 || x + radius > width - 1) {
                    min = 0;
                }
                rowMin[row + x] = min;
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int min = 255;
                int from = Math.max(0, y - radius);
                int to = Math.min(height - 1, y + radius);
                for (int k = from; k <= to && min > 0; k++) {
                    min = Math.min(min, rowMin[k * width + x]);
                }
                if (y - radius < 0 || y + radius > height - 1) {
                    min = 0;
                }
                int i = y * width + x;
                pixels[i] = (min << 24) | (pixels[i] & 0x00FFFFFF);
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // ---------------------------------------------------------------- saving and formats

    /**
     * Writes the bitmap to path, creating its folders, as JPEG for .jpg/.jpeg, WEBP for .webp and
     * PNG otherwise, at full quality. Returns path, or null when nothing was written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (!isUseful(bitmap) || path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(formatOfName(path), 100, out);
            out.flush();
            return written ? path : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The format to save an image like the one at uri in: JPEG for JPEG images, PNG for any other
     * or unreadable one, so transparency is kept.
     */
    public static Bitmap.CompressFormat getCompressFormat(Context context, Uri uri) {
        BitmapFactory.Options options = readBounds(context, uri);
        String mimeType = options != null ? options.outMimeType : null;
        if (mimeType == null && context != null && uri != null) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType != null && mimeType.toLowerCase(Locale.US).contains("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        }
        return Bitmap.CompressFormat.PNG;
    }

    /** Same as getCompressFormat; a null uri gives PNG. */
    public static Bitmap.CompressFormat getCompressFormatByUri(Context context, Uri uri) {
        return getCompressFormat(context, uri);
    }

    /** {width, height} of the image at uri, read without decoding it; {0, 0} when unreadable. */
    public static int[] getImageUriSize(Context context, Uri uri) {
        BitmapFactory.Options options = readBounds(context, uri);
        if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{0, 0};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    // ---------------------------------------------------------------- decoding: uris

    /** The image at uri, sampled so neither side exceeds {@link #MAX_SIDE}. */
    public static Bitmap decodeUri(Context context, Uri uri) {
        return decodeUriLimited(context, uri);
    }

    /** The image at uri, fitted inside width x height. */
    public static Bitmap decodeUri(Context context, Uri uri, int width, int height) {
        return decodeUriInBox(context, uri, width, height);
    }

    /** Same as decodeUri, for callers that read material or picked images. */
    public static Bitmap getDecodeBitmap(Context context, Uri uri) {
        return decodeUriLimited(context, uri);
    }

    /** Same as decodeUri with a box. */
    public static Bitmap getDecodeBitmap(Context context, Uri uri, int width, int height) {
        return decodeUriInBox(context, uri, width, height);
    }

    /** Same as decodeUri. */
    public static Bitmap decodeBitmapFromFile(Context context, Uri uri) {
        return decodeUriLimited(context, uri);
    }

    /** Same as decodeUri with a box. */
    public static Bitmap decodeBitmapFromFile(Context context, Uri uri, int width, int height) {
        return decodeUriInBox(context, uri, width, height);
    }

    /** Every pixel of the image at uri. */
    public static Bitmap decodeSource(Context context, Uri uri) {
        return decodeUriFull(context, uri);
    }

    /** Every pixel of the image at uri. */
    public static Bitmap decodeBitmapSourceSize(Context context, Uri uri) {
        return decodeUriFull(context, uri);
    }

    /** Every pixel of the image at uri. */
    public static Bitmap getDecodeBitmapSourceSize(Context context, Uri uri) {
        return decodeUriFull(context, uri);
    }

    /** decodeUri, then turned upright from the image's EXIF orientation. */
    public static Bitmap decodeUriAndCorrectDirection(Context context, Uri uri) {
        return correctDirection(context, uri, decodeUriLimited(context, uri));
    }

    /**
     * The image at uri turned upright from its EXIF orientation and fitted inside width x height;
     * e.g. 480 x 480 gives at most 480 pixels on either side.
     */
    public static Bitmap decodeUriAndCorrectDirection(Context context, Uri uri, int width, int height) {
        Bitmap upright = correctDirection(context, uri, decodeUriInBox(context, uri, width, height));
        // A quarter turn swaps the sides; fit again in case the box is not square.
        return fitInBox(upright, width, height);
    }

    /** Same as decodeUriAndCorrectDirection. */
    public static Bitmap decodeAndCorrectDirection(Context context, Uri uri) {
        return decodeUriAndCorrectDirection(context, uri);
    }

    // ---------------------------------------------------------------- decoding: files

    /** The image file at path, sampled so neither side exceeds {@link #MAX_SIDE}. */
    public static Bitmap decodeFile(Context context, String path) {
        return decodeFileLimited(path);
    }

    /** The image file at path, fitted inside width x height. */
    public static Bitmap decodeFile(Context context, String path, int width, int height) {
        return decodeFileInBox(path, width, height);
    }

    /** Same as decodeFile. */
    public static Bitmap getDecodeBitmap(Context context, String path) {
        return decodeFileLimited(path);
    }

    /** Same as decodeFile. */
    public static Bitmap decodeBitmapFromFile(Context context, String path) {
        return decodeFileLimited(path);
    }

    /** Every pixel of the image file at path. */
    public static Bitmap decodeBitmapRealSize(Context context, String path) {
        return decodeFileFull(path);
    }

    /** Every pixel of the image file at path. */
    public static Bitmap getDecodeBitmapRealSize(Context context, String path) {
        return decodeFileFull(path);
    }

    // ---------------------------------------------------------------- decoding: resources and assets

    /** Every pixel of the drawable resource, without density scaling. */
    public static Bitmap decodeResource(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /** The drawable resource fitted inside width x height. */
    public static Bitmap decodeResource(Context context, int resId, int width, int height) {
        if (context == null || resId == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = sampleSizeAtLeast(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return fitInBox(BitmapFactory.decodeResource(context.getResources(), resId, options), width, height);
    }

    /** Every pixel of the image asset at fileName (a path inside the assets folder). */
    public static Bitmap decodeAsset(Context context, String fileName) {
        if (context == null || fileName == null) {
            return null;
        }
        String name = fileName.startsWith(ASSET_URI_PREFIX) ? fileName.substring(ASSET_URI_PREFIX.length()) : fileName;
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Same as decodeAsset. */
    public static Bitmap decodeFromAsset(Context context, String fileName) {
        return decodeAsset(context, fileName);
    }

    // ---------------------------------------------------------------- internals

    private static Bitmap decodeUriFull(Context context, Uri uri) {
        return decodeUriWith(context, uri, new BitmapFactory.Options());
    }

    private static Bitmap decodeUriLimited(Context context, Uri uri) {
        BitmapFactory.Options bounds = readBounds(context, uri);
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSizeAtMost(bounds.outWidth, bounds.outHeight, MAX_SIDE);
        return decodeUriWith(context, uri, options);
    }

    private static Bitmap decodeUriInBox(Context context, Uri uri, int width, int height) {
        BitmapFactory.Options bounds = readBounds(context, uri);
        if (bounds == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSizeAtLeast(bounds.outWidth, bounds.outHeight, width, height);
        return fitInBox(decodeUriWith(context, uri, options), width, height);
    }

    private static Bitmap decodeFileFull(String path) {
        if (!isFile(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    private static Bitmap decodeFileLimited(String path) {
        BitmapFactory.Options options = readFileBounds(path);
        if (options == null) {
            return null;
        }
        options.inSampleSize = sampleSizeAtMost(options.outWidth, options.outHeight, MAX_SIDE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeFileInBox(String path, int width, int height) {
        BitmapFactory.Options options = readFileBounds(path);
        if (options == null) {
            return null;
        }
        options.inSampleSize = sampleSizeAtLeast(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return fitInBox(BitmapFactory.decodeFile(path, options), width, height);
    }

    private static boolean isFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Bounds of the image file, or null when it is missing or not an image. */
    private static BitmapFactory.Options readFileBounds(String path) {
        if (!isFile(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /** Bounds (and MIME type) of the image at uri, or null when it cannot be read as an image. */
    private static BitmapFactory.Options readBounds(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeUriWith(context, uri, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    private static Bitmap decodeUriWith(Context context, Uri uri, BitmapFactory.Options options) {
        if (context == null || uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The bitmap turned upright from the EXIF orientation of the image at uri. */
    private static Bitmap correctDirection(Context context, Uri uri, Bitmap bitmap) {
        if (!isUseful(bitmap) || context == null || uri == null) {
            return bitmap;
        }
        int degrees = 0;
        boolean flipped = false;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in != null) {
                ExifInterface exif = new ExifInterface(in);
                degrees = exif.getRotationDegrees();
                flipped = exif.isFlipped();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        if (degrees == 0 && !flipped) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (flipped) {
            matrix.postScale(-1f, 1f);
        }
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    /** The bitmap scaled down, keeping its shape, to fit inside width x height; a box of 0 or less leaves it as it is. */
    private static Bitmap fitInBox(Bitmap bitmap, int width, int height) {
        if (!isUseful(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)),
                true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    private static int sampleSizeAtLeast(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Smallest power of two that brings both sides down to maxSide or less. */
    private static int sampleSizeAtMost(int width, int height, int maxSide) {
        int sampleSize = 1;
        while (Math.max(width, height) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap.CompressFormat formatOfName(String path) {
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        }
        if (lower.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.PNG;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
