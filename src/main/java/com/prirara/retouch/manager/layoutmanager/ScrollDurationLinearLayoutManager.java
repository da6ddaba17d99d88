/*
 * Smooth scrolls a vertical linear list at a fixed pace tied to screen density, and caps the
 * distance used to time each scroll so that long jumps still end quickly. smoothScrollToPosition
 * builds a one-off LinearSmoothScroller and takes the scroll direction from this layout manager.
 */
package com.prirara.retouch.manager.layoutmanager;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 平滑滚动时使用固定的滚动速度，并限制用于计算滚动时长的距离
 */
public class ScrollDurationLinearLayoutManager extends LinearLayoutManager {

    @Override
    public void smoothScrollToPosition( final RecyclerView recyclerView, RecyclerView.State state, final int position) {
        LinearSmoothScroller linearSmoothScroller= new LinearSmoothScroller(recyclerView.getContext()){
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: 0.25 ms at 400 dpi, or 0.625 ms at 160 dpi.
                return 100f/displayMetrics.densityDpi;
            }

            @Override
            public int calculateTimeForScrolling(int dx) {
                // Distances over 3000 px are timed as 3000 px, so at 400 dpi no timed step takes
                // longer than about 750 ms.
                return super.calculateTimeForScrolling(dx>3000?3000:dx);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollDurationLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    protected ScrollDurationLinearLayoutManager() {
        super(null);
    }

}
