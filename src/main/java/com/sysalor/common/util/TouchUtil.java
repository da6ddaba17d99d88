/*
 * Lets a touch anywhere in a horizontal band around a seek bar drive that bar. A listener on a
 * containing view rebuilds each touch at the bar's vertical midpoint, with x measured from the
 * bar's left edge. It then feeds the rebuilt event to the bar and recycles it. A separate
 * click-debounce check compares each call against one shared timestamp.
 */
package com.sysalor.common.util;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class TouchUtil {

    @SuppressLint("ClickableViewAccessibility")
    public static void enlargeSeekBar(ViewGroup rootView, SeekBar seekBar) {
        rootView.setOnTouchListener((view, motionEvent) -> {
            // 定义矩形
            Rect seekRect = new Rect();
            // 获取布局
            seekBar.getHitRect(seekRect);
            // 判断y轴 (这里扩充了一下大小,方便拖动)
            if (motionEvent.getY() >= (seekRect.top - 50) && motionEvent.getY() <= (seekRect.bottom + 50)) {
                // The band reaches 50 pixels above and below the bar; a touch inside it is moved
                // to the rect's vertical midpoint so it lands on the track.
                float y = seekRect.top + (seekRect.height() >> 1);
                // x becomes relative to the bar's left edge and is clamped to 0..width; with left
                // 40 and width 600, a touch at 20 maps to 0 and one at 700 maps to 600.
                float x = motionEvent.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }
                MotionEvent me = MotionEvent.obtain(motionEvent.getDownTime(),
                        motionEvent.getEventTime(),
                        motionEvent.getAction(),
                        x,
                        y,
                        motionEvent.getMetaState());
                boolean handled = seekBar.onTouchEvent(me);
                // The synthetic event comes from MotionEvent's pool and must be recycled once the
                // bar has consumed it; the original event is left unchanged.
                me.recycle();
                // Returning the bar's result lets rootView claim the gesture when the bar accepts
                // the down event; touches outside the band return false and fall through to
                // rootView's own onTouchEvent.
                return handled;
            }
            return false;
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void enlargeSeekBar(ViewGroup rootView, SeekBar seekBar, boolean isBelowPicture) {
        rootView.setOnTouchListener((view, motionEvent) -> {
            // 定义矩形
            Rect seekRect = new Rect();
            // 获取布局
            seekBar.getHitRect(seekRect);
            // 判断y轴 (这里扩充了一下大小,方便拖动)
            if (motionEvent.getY() >= (seekRect.top - 50) && motionEvent.getY() <= (seekRect.bottom + 50)) {
                float y = seekRect.top + (seekRect.height() >> 1);
                float x = motionEvent.getX() - seekRect.left;
                // Only x values within 2 pixels outside the bar are clamped; with width 600, x -1
                // becomes 0, but x -5 or 605 passes through unchanged.
                if (x < 0 && x > -2) {
                    x = 0;
                } else if (x > seekRect.width() && x < seekRect.width() + 2) {
                    x = seekRect.width();
                }
                MotionEvent me = MotionEvent.obtain(motionEvent.getDownTime(),
                        motionEvent.getEventTime(),
                        motionEvent.getAction(),
                        x,
                        y,
                        motionEvent.getMetaState());
                boolean handled = seekBar.onTouchEvent(me);
                me.recycle();
                return handled;
            }
            return false;
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void enlargeSeekBar(ViewGroup rootView, View seekBar) {
        rootView.setOnTouchListener((view, motionEvent) -> {
            // 定义矩形
            Rect seekRect = new Rect();
            // 获取布局
            seekBar.getHitRect(seekRect);
            // 判断y轴 (这里扩充了一下大小,方便拖动)
            if (motionEvent.getY() >= (seekRect.top - 50) && motionEvent.getY() <= (seekRect.bottom + 50)) {
                float y = seekRect.top + (seekRect.height() >> 1);
                float x = motionEvent.getX() - seekRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekRect.width()) {
                    x = seekRect.width();
                }
                MotionEvent me = MotionEvent.obtain(motionEvent.getDownTime(),
                        motionEvent.getEventTime(),
                        motionEvent.getAction(),
                        x,
                        y,
                        motionEvent.getMetaState());
                // Whether the drag has any effect depends on the view's own onTouchEvent.
                boolean handled = seekBar.onTouchEvent(me);
                me.recycle();
                return handled;
            }
            return false;
        });
    }

    /**
     * Both isFastClick overloads share this timestamp, so a call to one affects the next result of
     * the other; it starts at 0, so the first call returns false.
     */
    public static long lastClickTime;
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Every call resets the timestamp, fast or not, so taps 600 ms apart keep returning true,
        // because each is measured from the previous tap rather than the last accepted one.
        boolean isFast = ((time - lastClickTime) < 1_000);
        lastClickTime = System.currentTimeMillis();
        return isFast;
    }


    public static boolean isFastClick(long timeout) {
        long time = System.currentTimeMillis();
        // Same rule with a window in milliseconds chosen by the caller; with 300, a second call
        // 250 ms after the first returns true.
        boolean isFast = ((time - lastClickTime) < timeout);
        lastClickTime = System.currentTimeMillis();
        return isFast;
    }
}
