// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.loadmore): the load-more row, one child view per state.
package com.chad.library.adapter.base.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseLoadMoreView {

    abstract fun getRootView(parent: ViewGroup): View

    abstract fun getLoadingView(holder: BaseViewHolder): View

    abstract fun getLoadComplete(holder: BaseViewHolder): View

    abstract fun getLoadEndView(holder: BaseViewHolder): View

    abstract fun getLoadFailView(holder: BaseViewHolder): View

    /** Shows the state view of [loadMoreStatus] and hides the others. */
    open fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        val loading = getLoadingView(holder)
        val complete = getLoadComplete(holder)
        val end = getLoadEndView(holder)
        val fail = getLoadFailView(holder)
        val shown = when (loadMoreStatus) {
            LoadMoreStatus.Complete -> complete
            LoadMoreStatus.Loading -> loading
            LoadMoreStatus.Fail -> fail
            LoadMoreStatus.End -> end
        }
        for (v in listOf(loading, complete, end, fail)) {
            if (v !== shown) v.visibility = View.GONE
        }
        shown.visibility = View.VISIBLE
    }
}
