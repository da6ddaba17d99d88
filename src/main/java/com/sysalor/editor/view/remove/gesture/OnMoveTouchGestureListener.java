package com.sysalor.editor.view.remove.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi;
import com.sysalor.editor.view.gesture.TouchGestureDetector;
import com.sysalor.editor.view.remove.RemoveView;

/** Pan and zoom of a remove view. */
public class OnMoveTouchGestureListener extends TouchGestureDetector.OnTouchGestureListener {

    protected final RemoveView removeView;
    private Float lastFocusX;
    private Float lastFocusY;

    public OnMoveTouchGestureListener(RemoveView removeView) {
        this.removeView = removeView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (removeView == null) return false;
        removeView.setBitmapTranslation(removeView.getBitmapTranslationX() - distanceX,
                removeView.getBitmapTranslationY() - distanceY);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetectorApi detector) {
        lastFocusX = null;
        lastFocusY = null;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetectorApi detector) {
        if (removeView == null) return false;
        float fx = detector.getFocusX();
        float fy = detector.getFocusY();
        if (lastFocusX != null && lastFocusY != null) {
            removeView.setBitmapTranslation(removeView.getBitmapTranslationX() + fx - lastFocusX,
                    removeView.getBitmapTranslationY() + fy - lastFocusY);
        }
        removeView.zoomTo(removeView.getScale() * detector.getScaleFactor(),
                removeView.toX(fx), removeView.toY(fy));
        lastFocusX = fx;
        lastFocusY = fy;
        return true;
    }
}
