// Stand-in for uCrop (com.yalantis.ucrop): an ImageView that shows a decoded image under a transform matrix.
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * setImageUri decodes the image (downsampled so its longer edge is at most 4096 px, EXIF
 * orientation applied) on the calling thread; once the view is laid out, onImageLaidOut runs and
 * the listener gets onLoadComplete. Load errors go to onLoadFailure.
 */
public class TransformImageView extends AppCompatImageView {

    /** Told about loading and about every rotation and scale change of the image. */
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * The cap is fixed here, while uCrop works out its cap from the display size and the GL
     * texture limit and lets callers change it.
     */
    private static final int MAX_BITMAP_SIZE = 4096;

    protected final float[] mCurrentImageCorners = new float[8];
    protected final float[] mCurrentImageCenter = new float[2];
    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected int mThisWidth, mThisHeight;
    protected TransformImageListener mTransformImageListener;
    protected boolean mBitmapDecoded;
    protected boolean mBitmapLaidOut;

    private final float[] matrixValues = new float[9];
    private float[] initialImageCorners;
    private float[] initialImageCenter;
    private Uri imageOutputUri;

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    public Uri getImageOutputUri() {
        return imageOutputUri;
    }

    /** Loads the image at imageUri; outputUri is where cropAndSaveImage will write the result. */
    public void setImageUri(@NonNull Uri imageUri, @Nullable Uri outputUri) throws Exception {
        Bitmap bitmap;
        try {
            bitmap = decode(imageUri);
        } catch (Exception e) {
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadFailure(e);
            }
            return;
        }
        // Only the output uri is kept. uCrop also keeps the input image and its EXIF data for
        // cropping.
        imageOutputUri = outputUri;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmapDecoded = bm != null;
        mBitmapLaidOut = false;
        super.setImageBitmap(bm);
        if (mBitmapDecoded && getWidth() > 0 && getHeight() > 0) {
            layOutImage();
        } else {
            requestLayout();
        }
    }

    @Nullable
    public Bitmap getViewBitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    public float getCurrentScale() {
        return getMatrixScale(mCurrentImageMatrix);
    }

    public float getMatrixScale(@NonNull Matrix matrix) {
        float sx = getMatrixValue(matrix, Matrix.MSCALE_X);
        float ky = getMatrixValue(matrix, Matrix.MSKEW_Y);
        return (float) Math.sqrt(sx * sx + ky * ky);
    }

    public float getCurrentAngle() {
        return getMatrixAngle(mCurrentImageMatrix);
    }

    public float getMatrixAngle(@NonNull Matrix matrix) {
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X),
                getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    protected float getMatrixValue(@NonNull Matrix matrix, int index) {
        matrix.getValues(matrixValues);
        return matrixValues[index];
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (mCurrentImageMatrix == null) {
            return; // called from the super constructor, before this class's fields exist
        }
        if (matrix != mCurrentImageMatrix) {
            mCurrentImageMatrix.set(matrix);
        }
        updateCurrentImagePoints();
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        // A factor of exactly 1 is skipped, so no onScale is sent for it. uCrop skips only 0 and
        // reports every other call.
        if (deltaScale != 0 && deltaScale != 1) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || (mBitmapDecoded && !mBitmapLaidOut)) {
            if (mBitmapDecoded) {
                layOutImage();
            }
        }
    }

    private void layOutImage() {
        mThisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mThisHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getDrawable() == null) {
            return;
        }
        onImageLaidOut();
        // onLoadComplete comes after onImageLaidOut returns, so it follows any placing a subclass
        // does there. In uCrop the base onImageLaidOut sends it itself, before the subclass's own
        // placing.
        if (mTransformImageListener != null) {
            mTransformImageListener.onLoadComplete();
        }
    }

    /** Records the image's corner points; subclasses place the image from here. */
    protected void onImageLaidOut() {
        Drawable drawable = getDrawable();
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        initialImageCorners = new float[]{0, 0, w, 0, w, h, 0, h};
        initialImageCenter = new float[]{w / 2, h / 2};
        mBitmapLaidOut = true;
        updateCurrentImagePoints();
    }

    private void updateCurrentImagePoints() {
        if (initialImageCorners == null) {
            return;
        }
        mCurrentImageMatrix.mapPoints(mCurrentImageCorners, initialImageCorners);
        mCurrentImageMatrix.mapPoints(mCurrentImageCenter, initialImageCenter);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image " + uri);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_BITMAP_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        int degrees = 0;
        try (InputStream in = open(uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                // Mirrored EXIF orientations (flip, transpose, transverse) land here and are not
                // applied, whereas uCrop flips the image for them.
                default: break;
            }
        } catch (Exception ignored) {
            // no readable EXIF: keep the decoded orientation
        }
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}
