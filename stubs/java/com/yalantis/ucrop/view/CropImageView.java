// Stand-in for uCrop (com.yalantis.ucrop): keeps the image covering a crop rectangle and saves the cropped part.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.CropBoundsChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The crop rectangle is in this view's coordinates. After every gesture the image is moved and,
 * if needed, scaled so it covers the whole crop rectangle (setImageToWrapCropBounds, done at once,
 * not animated). cropAndSaveImage renders the crop rectangle's content at the image's own
 * resolution and writes it to the output URI on the calling thread.
 */
public class CropImageView extends TransformImageView {

    /**
     * In uCrop the result is produced asynchronously by a background crop task; this stub does all
     * of the work, including the callback, synchronously inside cropAndSaveImage, so
     * onBitmapCropped or onCropFailure has already run by the time the method returns.
     */
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    private final RectF cropRect = new RectF();
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private float maxScaleMultiplier = 10f;
    private float minScale, maxScale;
    private int maxResultImageSizeX, maxResultImageSizeY;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Crops the area under the crop rectangle and writes it to the output URI given to setImageUri. */
    public void cropAndSaveImage(@NonNull Bitmap.CompressFormat compressFormat, int compressQuality,
                                 @Nullable BitmapCropCallback cropCallback) {
        try {
            Bitmap source = getViewBitmap();
            Uri output = getImageOutputUri();
            if (source == null || source.isRecycled()) {
                throw new IllegalStateException("ViewBitmap is null or recycled");
            }
            if (output == null) {
                throw new IllegalStateException("Output Uri is null");
            }
            if (cropRect.isEmpty()) {
                throw new IllegalStateException("Crop rectangle is empty");
            }
            setImageToWrapCropBounds();
            float scale = getCurrentScale();
            int outW = Math.max(1, Math.round(cropRect.width() / scale));
            int outH = Math.max(1, Math.round(cropRect.height() / scale));
            if (maxResultImageSizeX > 0 && maxResultImageSizeY > 0
                    && (outW > maxResultImageSizeX || outH > maxResultImageSizeY)) {
                float resize = Math.min((float) maxResultImageSizeX / outW, (float) maxResultImageSizeY / outH);
                outW = Math.max(1, Math.round(outW * resize));
                outH = Math.max(1, Math.round(outH * resize));
            }
            Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float k = outW / cropRect.width();
            canvas.scale(k, k);
            canvas.translate(-cropRect.left, -cropRect.top);
            canvas.concat(mCurrentImageMatrix);
            canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

            try (OutputStream out = openOutput(output)) {
                if (!result.compress(compressFormat, compressQuality, out)) {
                    throw new IOException("Cannot compress the cropped image");
                }
            } finally {
                result.recycle();
            }

            float[] corners = imagePointsOfCropRect();
            int offsetX = Math.round(Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6])));
            int offsetY = Math.round(Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7])));
            if (cropCallback != null) {
                cropCallback.onBitmapCropped(output, offsetX, offsetY, outW, outH);
            }
        } catch (Throwable t) {
            if (cropCallback != null) {
                cropCallback.onCropFailure(t);
            }
        }
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /** Takes the overlay's crop rectangle (same coordinates as this view, padding included). */
    public void setCropRect(RectF cropRect) {
        targetAspectRatio = cropRect.width() / cropRect.height();
        this.cropRect.set(cropRect.left - getPaddingLeft(), cropRect.top - getPaddingTop(),
                cropRect.right - getPaddingLeft(), cropRect.bottom - getPaddingTop());
        calculateImageScaleBounds();
        setImageToWrapCropBounds();
    }

    /** SOURCE_IMAGE_ASPECT_RATIO (0) means the image's own width / height. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            this.targetAspectRatio = targetAspectRatio;
            return;
        }
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) {
            this.targetAspectRatio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        } else {
            this.targetAspectRatio = targetAspectRatio;
        }
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(this.targetAspectRatio);
        }
    }

    public void setCropBoundsChangeListener(@Nullable CropBoundsChangeListener cropBoundsChangeListener) {
        this.cropBoundsChangeListener = cropBoundsChangeListener;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        this.maxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        this.maxResultImageSizeY = maxResultImageSizeY;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        this.maxScaleMultiplier = maxScaleMultiplier;
        maxScale = minScale * maxScaleMultiplier;
    }

    public void zoomInImage(float scale, float centerX, float centerY) {
        if (scale <= getMaxScale()) {
            postScale(scale / getCurrentScale(), centerX, centerY);
        }
    }

    /** Scales by deltaScale around (px, py) unless that would leave the min..max scale range. */
    @Override
    public void postScale(float deltaScale, float px, float py) {
        float next = getCurrentScale() * deltaScale;
        if ((deltaScale > 1 && next <= getMaxScale()) || (deltaScale < 1 && next >= minScale)) {
            super.postScale(deltaScale, px, py);
        }
    }

    /** True when the image covers every corner of the crop rectangle. */
    protected boolean isImageWrapCropBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return true;
        }
        float[] pts = imagePointsOfCropRect();
        if (pts == null) {
            return true;
        }
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        final float eps = 0.5f;
        for (int i = 0; i < 8; i += 2) {
            if (pts[i] < -eps || pts[i] > w + eps || pts[i + 1] < -eps || pts[i + 1] > h + eps) {
                return false;
            }
        }
        return true;
    }

    /** Moves (and scales up if needed) the image so it covers the crop rectangle. */
    public void setImageToWrapCropBounds() {
        Drawable d = getDrawable();
        if (!mBitmapLaidOut || d == null || cropRect.isEmpty() || isImageWrapCropBounds()) {
            return;
        }
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        float[] pts = imagePointsOfCropRect();
        if (pts == null) {
            return;
        }
        RectF box = bounds(pts);
        float grow = Math.max(box.width() / w, box.height() / h);
        if (grow > 1f) {
            // scale the image up around the crop centre so the crop fits inside it
            mCurrentImageMatrix.postScale(grow, grow, cropRect.centerX(), cropRect.centerY());
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getCurrentScale());
            }
            pts = imagePointsOfCropRect();
            box = bounds(pts);
        }
        // shift needed, in image pixels, to bring the crop box inside the image
        float sx = box.left < 0 ? -box.left : (box.right > w ? w - box.right : 0);
        float sy = box.top < 0 ? -box.top : (box.bottom > h ? h - box.bottom : 0);
        if (sx != 0 || sy != 0) {
            float[] v = {sx, sy};
            mCurrentImageMatrix.mapVectors(v);
            // moving the crop by +v over the image = moving the image by -v under the crop
            postTranslate(-v[0], -v[1]);
        }
    }

    @Override
    protected void onImageLaidOut() {
        super.onImageLaidOut();
        Drawable drawable = getDrawable();
        float w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) {
            targetAspectRatio = w / h;
        }
        int cropW = mThisWidth;
        int cropH = Math.round(mThisWidth / targetAspectRatio);
        if (cropH > mThisHeight) {
            cropW = Math.round(mThisHeight * targetAspectRatio);
            cropH = mThisHeight;
        }
        float left = (mThisWidth - cropW) / 2f, top = (mThisHeight - cropH) / 2f;
        cropRect.set(left, top, left + cropW, top + cropH);

        calculateImageScaleBounds();
        float initialScale = Math.max(cropRect.width() / w, cropRect.height() / h);
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(initialScale, initialScale);
        mCurrentImageMatrix.postTranslate(cropRect.left + (cropRect.width() - w * initialScale) / 2f,
                cropRect.top + (cropRect.height() - h * initialScale) / 2f);
        setImageMatrix(mCurrentImageMatrix);

        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
            mTransformImageListener.onRotate(getCurrentAngle());
        }
    }

    private void calculateImageScaleBounds() {
        Drawable d = getDrawable();
        if (d == null || cropRect.isEmpty()) {
            return;
        }
        // In this stub the minimum scale is the one at which the unrotated image just covers the
        // crop rectangle, so zooming out stops there. uCrop's calculateImageScaleBounds instead
        // takes the smaller fit ratio, trying both orientations, so its minimum is lower.
        minScale = Math.max(cropRect.width() / d.getIntrinsicWidth(), cropRect.height() / d.getIntrinsicHeight());
        maxScale = minScale * maxScaleMultiplier;
    }

    /** The crop rectangle's corners in image pixel coordinates, or null if the matrix can't be inverted. */
    private float[] imagePointsOfCropRect() {
        Matrix inverse = new Matrix();
        if (!mCurrentImageMatrix.invert(inverse)) {
            return null;
        }
        float[] pts = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(pts);
        return pts;
    }

    private static RectF bounds(float[] pts) {
        RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            r.union(pts[i], pts[i + 1]);
        }
        return r;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            return new FileOutputStream(file);
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("Cannot open " + uri);
        }
        return out;
    }
}
