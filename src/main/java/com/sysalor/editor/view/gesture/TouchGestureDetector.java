/*
 * Feeds each event to ScaleGestureDetectorApi first and then to the platform GestureDetector,
 * reporting both to one OnTouchGestureListener. The fields scrolling and lastScrollEvent bracket
 * each scroll with onScrollBegin and onScrollEnd. A scroll begins at its first reported scroll
 * event. It ends when a second finger lands, when the last finger lifts, or when the gesture is
 * cancelled. Because the scale detector runs first, the scroll callback already knows whether a
 * pinch is in progress.
 */
package com.sysalor.editor.view.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Single-finger gestures (down, tap, long press, scroll with begin/end) from the platform
 * GestureDetector, two-finger scale from ScaleGestureDetectorApi, and one onUpOrCancel when the
 * last finger leaves. A scroll is not reported while a scale runs.
 */
public class TouchGestureDetector {

    /** Listener with empty defaults; override what is needed. */
    public abstract static class OnTouchGestureListener implements
            ScaleGestureDetectorApi.OnScaleGestureListener {

        /**
         * Returning true here makes the platform detector report ACTION_DOWN as handled.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public void onScrollBegin(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onScrollEnd(MotionEvent e) {
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onUpOrCancel(MotionEvent e) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetectorApi detector) {
            // The scale detector stores this result as its in-progress flag, so returning false
            // suppresses onScale and onScaleEnd for that pinch.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetectorApi detector) {
            // While this returns false the detector keeps the old previous span, so the factor
            // builds up. With spans 100, 110 and 121 it reads 1.1 and then 1.21.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetectorApi detector) {
        }
    }

    private final OnTouchGestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetectorApi scaleDetector;
    private boolean scrolling;
    private MotionEvent lastScrollEvent;

    public TouchGestureDetector(Context context, final OnTouchGestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetectorApi(listener);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                listener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return listener.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false here leaves scrolling unchanged, so no begin or end is reported
                // for scroll events during a pinch.
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                if (!scrolling) {
                    scrolling = true;
                    listener.onScrollBegin(e2);
                }
                // A copy is kept because the event passed in may be reused after dispatch. When a
                // second finger lands, endScroll hands this copy to onScrollEnd.
                setLastScrollEvent(e2);
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /**
     * The previous copy is recycled first, so at most one copy is held at a time.
     */
    private void setLastScrollEvent(MotionEvent e) {
        if (lastScrollEvent != null) {
            lastScrollEvent.recycle();
        }
        lastScrollEvent = MotionEvent.obtain(e);
    }

    /**
     * Clearing the flag before the callback means onScrollEnd fires at most once per scroll.
     */
    private void endScroll(MotionEvent e) {
        if (scrolling) {
            scrolling = false;
            listener.onScrollEnd(e);
        }
    }

    /** Turns long-press detection on or off (on by default). */
    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A second finger ends a running scroll before the scale starts.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            endScroll(lastScrollEvent != null ? lastScrollEvent : event);
        }
        // The shown scale detector always returns true, so handled starts as true.
        boolean handled = scaleDetector.onTouchEvent(event);
        boolean gestureHandled = gestureDetector.onTouchEvent(event);
        // While a pinch runs, the platform detector still sees the event, but its result is not
        // used.
        if (!scaleDetector.isInProgress()) {
            handled = gestureHandled || handled;
        }
        // endScroll comes before onUpOrCancel, so listeners get the scroll end before the final up
        // or cancel.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endScroll(event);
            listener.onUpOrCancel(event);
        }
        return handled;
    }
}
