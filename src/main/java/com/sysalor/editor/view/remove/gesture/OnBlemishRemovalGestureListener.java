package com.sysalor.editor.view.remove.gesture;

import android.view.MotionEvent;

import com.sysalor.editor.view.remove.RemoveView;

/**
 * Blemish removal: each tap reports its view position and the brush size to the listener, which
 * repairs the spot; drags and pinches move and zoom.
 */
public class OnBlemishRemovalGestureListener extends OnMoveTouchGestureListener {

    public interface OnBlemishBrushListener {
        void onTouchBitmap(float x, float y, float size);
    }

    private OnBlemishBrushListener onBlemishBrushListener;

    public OnBlemishRemovalGestureListener(RemoveView removeView) {
        super(removeView);
    }

    public void setOnBlemishBrushListener(OnBlemishBrushListener listener) {
        this.onBlemishBrushListener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (removeView == null || e == null || onBlemishBrushListener == null) return false;
        onBlemishBrushListener.onTouchBitmap(e.getX(), e.getY(), removeView.getSize());
        return true;
    }
}
