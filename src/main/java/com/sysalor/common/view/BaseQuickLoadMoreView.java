/*
 * Supplies the load-more footer for a quick adapter. getRootView inflates one of two footer
 * layouts, picked by orientation, and the four state getters find their child views by id inside
 * that inflated view. Each of the four ids must exist in both layouts, because the getters search
 * whichever layout orientation selected.
 */
package com.sysalor.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sysalor.common.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BaseQuickLoadMoreView extends BaseLoadMoreView {

    public static final int LOAD_MORE_VERTICAL = 0;
    public static final int LOAD_MORE_HORIZONTAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LOAD_MORE_ORIENTATION {
    }

    /**
     * Index into layoutIds, so only LOAD_MORE_VERTICAL (0) and LOAD_MORE_HORIZONTAL (1) are valid;
     * any other value makes getRootView throw ArrayIndexOutOfBoundsException.
     */
    public int orientation;

    public static final int[] layoutIds = {
            R.layout.layout_load_more_vertical,
            R.layout.layout_load_more_horizontal,
    };

    public BaseQuickLoadMoreView(@LOAD_MORE_ORIENTATION int orientation) {
        this.orientation = orientation;
    }

    @Override
    public View getRootView(ViewGroup parent) {
        // Inflated with attachToRoot false: the parent only supplies layout params, and the
        // returned view is attached by the caller.
        return LayoutInflater.from(parent.getContext()).inflate(layoutIds[orientation], parent, false);
    }

    @Override
    public View getLoadingView(BaseViewHolder holder) {
        return holder.findView(R.id.fl_loading_layout_load_more);
    }

    @Override
    public View getLoadComplete(BaseViewHolder holder) {
        return holder.findView(R.id.fl_complete_layout_load_more);
    }

    @Override
    public View getLoadEndView(BaseViewHolder holder) {
        return holder.findView(R.id.fl_end_layout_load_more);
    }

    @Override
    public View getLoadFailView(BaseViewHolder holder) {
        return holder.findView(R.id.fl_fail_layout_load_more);
    }
}
