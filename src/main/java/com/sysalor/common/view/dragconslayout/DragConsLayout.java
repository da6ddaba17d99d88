/*
 * A ConstraintLayout whose first child is a draggable handle and whose second child is a content
 * panel kept directly below it. ViewDragHelper drives the gesture: the callback clamps the handle
 * inside the layout, relays out the content under it on each move, and on release slides it to the
 * top (expanded) or bottom (collapsed) and notifies expandListener. computeScroll advances the
 * settle animation frame by frame. setExpand performs the same slide from code, and at least two
 * children are expected from inflation.
 */
package com.sysalor.common.view.dragconslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.customview.widget.ViewDragHelper;

import androidx.core.view.ViewCompat;

public class DragConsLayout extends ConstraintLayout {


    public ViewDragHelper.Callback dragCallback;
    public ViewDragHelper dragHelper;
    public View dragView;

    public View contentView;

    /**
     * True when the handle has been sent to the top position.
     */
    public boolean expanded = false;

    public DragConsLayout(Context context) {
        this(context, null);
    }

    public DragConsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragConsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragCallback = new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the handle within [0, width - childWidth]; a full-width child always gets
                // left 0.
                if (left < 0) {
                    left = 0;
                } else if (left > getMeasuredWidth() - child.getMeasuredWidth()) {
                    left = getMeasuredWidth() - child.getMeasuredWidth();
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the handle within [0, height - childHeight], so it can't leave the layout
                // vertically.
                if (top < 0) {
                    top = 0;
                } else if (top > getMeasuredHeight() - child.getMeasuredHeight()) {
                    top = getMeasuredHeight() - child.getMeasuredHeight();
                }
                return top;
            }

            // ViewDragHelper uses these ranges when deciding whether a drag has passed the touch
            // slop on each axis.
            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child can be dragged, and not while it is INVISIBLE.
                return child == dragView&&dragView.getVisibility()!=INVISIBLE;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);

                // keep the content view attached below the dragged view
                if (changedView == dragView) {
                    // The content keeps the handle's left edge and starts exactly at its bottom
                    // edge.
                    contentView.layout(left, top + dragView.getMeasuredHeight(), left + contentView.getMeasuredWidth(), top + dragView.getMeasuredHeight() +contentView.getMeasuredHeight());
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // An upward fling (negative yvel) expands to the top; zero or downward velocity
                // collapses, so a slow release always collapses.
                if (yvel < 0) {
                    dragHelper.smoothSlideViewTo(dragView, 0, 0);
                } else {
                    dragHelper.smoothSlideViewTo(dragView, 0, getMeasuredHeight() - dragView.getMeasuredHeight());
                }
                // Starts the settle frames; computeScroll keeps them going until the slide ends.
                ViewCompat.postInvalidateOnAnimation(DragConsLayout.this);
                expanded = yvel < 0;

                if (expandListener != null) {
                    expandListener.onExpand(expanded);
                }
            }
        };
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index: 0 is the handle, 1 is the content.
        dragView = getChildAt(0);
        contentView = getChildAt(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The handle and content are measured again with the parent's specs; their measured
        // heights feed the clamps and the collapsed position.
        measureChild(dragView, widthMeasureSpec, heightMeasureSpec);
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling returns true while the slide is still moving, so another frame is
        // requested each time.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Every event goes to the helper. Only a DOWN outside the handle while collapsed falls
        // through to normal handling; everything else is consumed so the helper receives the rest
        // of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN&& dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY()) != dragView) {
            if(!expanded){
                return super.onTouchEvent(event);
            }
        }
        return true;
    }


    /**
     * State and listener are updated at once, before the slide finishes.
     */
    public void setExpand(boolean expand) {
        Log.e("setExpand",expand+"");
        expanded = expand;
        if (expand) {
            dragHelper.smoothSlideViewTo(dragView, 0, 0);
        } else {
            // Collapsed position puts the handle's top at height minus its own height, pushing the
            // content below the visible area.
            dragHelper.smoothSlideViewTo(dragView, 0, getMeasuredHeight() - dragView.getMeasuredHeight());
        }
        ViewCompat.postInvalidateOnAnimation(DragConsLayout.this);

        if (expandListener != null) {
            expandListener.onExpand(expand);
        }
    }


    public OnExpandListener expandListener;

    public void setOnExpandListener(OnExpandListener listener){
        this.expandListener = listener;
    }

}
