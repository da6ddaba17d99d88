package com.sysalor.editor.view.doodle.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.doodle.DoodleView;
import com.sysalor.editor.view.gesture.ScaleGestureDetectorApi;
import com.sysalor.editor.view.gesture.TouchGestureDetector;

/** Pan and zoom only: drags move the picture, pinches zoom it. */
public class DoodleOnMoveTouchGestureListener extends TouchGestureDetector.OnTouchGestureListener {

    private final DoodleView doodleView;
    private Float lastFocusX;
    private Float lastFocusY;

    public DoodleOnMoveTouchGestureListener(DoodleView doodleView) {
        this.doodleView = doodleView;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (doodleView == null) return false;
        doodleView.setScrolling(true);
        doodleView.setBitmapTranslation(doodleView.getBitmapTranslationX() - distanceX,
                doodleView.getBitmapTranslationY() - distanceY);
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
        if (doodleView == null) return false;
        doodleView.setScrolling(true);
        float fx = detector.getFocusX();
        float fy = detector.getFocusY();
        if (lastFocusX != null && lastFocusY != null) {
            doodleView.setBitmapTranslation(
                    doodleView.getBitmapTranslationX() + fx - lastFocusX,
                    doodleView.getBitmapTranslationY() + fy - lastFocusY);
        }
        doodleView.zoomTo(doodleView.getScale() * detector.getScaleFactor(),
                doodleView.toX(fx), doodleView.toY(fy + doodleView.getTouchOffset()));
        lastFocusX = fx;
        lastFocusY = fy;
        return true;
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        if (doodleView != null) doodleView.setScrolling(false);
    }
}
