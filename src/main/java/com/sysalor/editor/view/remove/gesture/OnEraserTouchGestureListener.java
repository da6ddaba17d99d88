package com.sysalor.editor.view.remove.gesture;

import com.sysalor.editor.view.remove.RemoveView;

/**
 * Strokes of the eraser-type pens (eraser, clone-stamp paint); they draw with the view's current
 * pen like the brush, without the long-press preview.
 */
public class OnEraserTouchGestureListener extends OnTouchGestureListener {
    public OnEraserTouchGestureListener(RemoveView removeView) {
        super(removeView);
    }

    @Override
    public void onLongPress(android.view.MotionEvent e) {
    }
}
