/*
 * A load-more footer built on BaseLoadMoreView that inflates a horizontal layout with padding
 * supplied by the caller. For each load state it returns the matching child view, and the adapter
 * base class switches between them.
 */
package com.sysalor.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView

class HorizontalMaterialLoadMoreView(val leftPadding:Int=0, val topPadding:Int=0, val rightPadding:Int=0, val bottomPadding:Int=0):BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View {
        // Padding is applied to the inflated root, so the padding from the layout file is
        // replaced.
        return LayoutInflater.from(parent.context).inflate(R.layout.lib_common_material_load_more_horizontal, parent, false).apply {
            setPadding(leftPadding,topPadding,rightPadding,bottomPadding)
        }
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.fl_loading_layout_load_more)
    }

    /**
     * The load-complete and load-end states use the same child view.
     */
    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.fl_end_layout_load_more)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.fl_end_layout_load_more)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.fl_fail_layout_load_more)
    }
}
