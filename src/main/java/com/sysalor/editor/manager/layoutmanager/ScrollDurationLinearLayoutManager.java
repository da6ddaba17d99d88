/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed, slower pace and whose scroll time
 * stops growing past a set distance.
 */
package com.sysalor.editor.manager.layoutmanager;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollDurationLinearLayoutManager extends LinearLayoutManager {

    public ScrollDurationLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollDurationLinearLayoutManager(Context context,int orientation, boolean reverseLayout) {
        super(context,orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, i.e. 100 ms per inch of travel; at 420 dpi this
                        // is about 0.238 ms per pixel, four times the LinearSmoothScroller default
                        // of 25 ms per inch.
                        return 100f / displayMetrics.densityDpi;
                    }

                    @Override
                    public int calculateTimeForScrolling(int dx) {
                        // Distances above 3000 px are timed as 3000 px, so a long jump at 420 dpi
                        // takes about 715 ms instead of growing with distance.
                        if (dx > 3000) {
                            dx = 3000;
                        }
                        return super.calculateTimeForScrolling(dx);
                    }

                    /** 实现该方法，作用是返回滚动方向 */
                    @Nullable
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Delegates to the layout manager so the direction respects its
                        // orientation and reverseLayout.
                        return ScrollDurationLinearLayoutManager.this
                                .computeScrollVectorForPosition(targetPosition);
                    }
                };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
