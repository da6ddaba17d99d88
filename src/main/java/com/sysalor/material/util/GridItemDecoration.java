/*
 * Adds equal gaps between the cells of a RecyclerView grid by setting each item's offsets from its
 * adapter position. The column is position modulo spanCount. The left and right shares are chosen
 * so that one column's right inset plus the next column's left inset always equals spacing. With
 * includeEdge the outer edges of the grid also get spacing; without it only the gaps between cells
 * do.
 */
package com.sysalor.material.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Number of columns. It must be non-zero because it is used as a divisor and a modulus.
     */
    public int spanCount;
    /**
     * Gap in pixels between cells, and also around the grid when includeEdge is set.
     */
    public int spacing;
    public boolean includeEdge;

    public GridItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base implementation zeroes outRect, so any side not assigned below stays 0.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Assumes every item fills exactly one span; with mixed span sizes this column no longer
        // matches where the item really sits.
        int column = position % spanCount; // 计算这个child 处于第几列
        if (includeEdge) {
            // With spanCount 3 and spacing 10, the columns get left/right 10/3, 7/6 and 4/10. The
            // inner gaps are 3+7 and 6+4, both 10 despite integer truncation, because each left
            // reuses the previous column's (column+1)*spacing/spanCount term.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            // Only the first row gets a top inset, but every item gets a bottom one. Each gap
            // between rows is therefore spacing, and the top and bottom edges are spacing too.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With spanCount 3 and spacing 30, left/right become 0/20, 10/10 and 20/0. The outer
            // edges stay flush and every inner gap is 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Rows after the first get a top inset and no item gets a bottom inset, so the grid
            // touches its top and bottom edges.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
