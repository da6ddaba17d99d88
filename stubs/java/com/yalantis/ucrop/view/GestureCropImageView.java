// Stand-in for uCrop (com.yalantis.ucrop): CropImageView driven by touch (drag, pinch-zoom, two-finger rotate, double-tap zoom).
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends CropImageView {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float midPntX, midPntY;
    private float lastAngle = Float.NaN;
    private boolean rotateEnabled = true, scaleEnabled = true;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), midPntX, midPntY);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // This zooms to twice the current scale, capped at the maximum, and does it at
                // once. uCrop animates the double-tap zoom, and each tap moves it by one step of a
                // min-to-max range split into a set number of steps.
                zoomInImage(Math.min(getCurrentScale() * 2f, getMaxScale()), e.getX(), e.getY());
                return true;
            }
        }, null, true);
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            midPntX = (event.getX(0) + event.getX(1)) / 2;
            midPntY = (event.getY(0) + event.getY(1)) / 2;
        }
        gestureDetector.onTouchEvent(event);
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (rotateEnabled) {
            handleRotation(event, action);
        }
        // uCrop re-wraps the crop bounds only on ACTION_UP. This stub also does it on
        // ACTION_CANCEL.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        return true;
    }

    private void handleRotation(MotionEvent event, int action) {
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(lastAngle)) {
            float delta = angle - lastAngle;
            if (delta > 180) delta -= 360;
            if (delta < -180) delta += 360;
            postRotate(delta, midPntX, midPntY);
        }
        lastAngle = angle;
    }
}
