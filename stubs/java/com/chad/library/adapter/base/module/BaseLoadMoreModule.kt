// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.module): load-more row state and paging trigger for an adapter that implements LoadMoreModule.
package com.chad.library.adapter.base.module

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.listener.OnLoadMoreListener

open class BaseLoadMoreModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) {

    /** The load-more listener (callers also assign it directly under this name). */
    @JvmField
    var a: OnLoadMoreListener? = null

    var loadMoreStatus: LoadMoreStatus = LoadMoreStatus.Complete
        private set

    /** After loadMoreEnd(true) the row is removed instead of showing the end view. */
    var isLoadEndMoreGone = false
        private set

    var loadMoreView: BaseLoadMoreView = SimpleLoadMoreView()

    /** Shows or hides the load-more row. */
    var isEnableLoadMore = false
        set(value) {
            val oldHas = hasLoadMoreView()
            field = value
            val newHas = hasLoadMoreView()
            if (oldHas && !newHas) {
                baseQuickAdapter.notifyItemRemoved(loadMoreViewPosition)
            } else if (!oldHas && newHas) {
                loadMoreStatus = LoadMoreStatus.Complete
                baseQuickAdapter.notifyItemInserted(loadMoreViewPosition)
            }
        }

    /** Whether binding a row near the end asks for the next page by itself. */
    var isAutoLoadMore = true

    /** Whether a click on the end view asks for the next page again. */
    var enableLoadMoreEndClick = false

    /** The next page is asked for when a row this close to the end is bound. */
    var preLoadNumber = 1
        set(value) {
            if (value >= 1) field = value
        }

    val loadMoreViewPosition: Int
        get() {
            if (baseQuickAdapter.hasEmptyView()) return -1
            return baseQuickAdapter.headerLayoutCount + baseQuickAdapter.data.size +
                baseQuickAdapter.footerLayoutCount
        }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        a = listener
        isEnableLoadMore = true
    }

    fun hasLoadMoreView(): Boolean {
        if (a == null || !isEnableLoadMore) return false
        if (loadMoreStatus == LoadMoreStatus.End && isLoadEndMoreGone) return false
        return baseQuickAdapter.data.isNotEmpty()
    }

    /** Called for every bound position; asks for the next page once the end comes near. */
    fun autoLoadMore(position: Int) {
        if (!isAutoLoadMore) return
        if (!hasLoadMoreView()) return
        if (position < baseQuickAdapter.itemCount - preLoadNumber) return
        if (loadMoreStatus != LoadMoreStatus.Complete) return
        loadMoreStatus = LoadMoreStatus.Loading
        val rv = try {
            baseQuickAdapter.recyclerView
        } catch (e: IllegalStateException) {
            null
        }
        if (rv != null) rv.post { invokeLoadMoreListener() } else invokeLoadMoreListener()
    }

    private fun invokeLoadMoreListener() {
        loadMoreStatus = LoadMoreStatus.Loading
        a?.onLoadMore()
    }

    /** A click on the row retries after a failure, or loads when auto loading is off. */
    fun setupViewHolder(viewHolder: BaseViewHolder) {
        viewHolder.itemView.setOnClickListener {
            if (loadMoreStatus == LoadMoreStatus.Fail) {
                loadMoreToLoading()
            } else if (loadMoreStatus == LoadMoreStatus.Complete && !isAutoLoadMore) {
                loadMoreToLoading()
            } else if (loadMoreStatus == LoadMoreStatus.End && enableLoadMoreEndClick) {
                loadMoreToLoading()
            }
        }
    }

    fun loadMoreToLoading() {
        if (loadMoreStatus == LoadMoreStatus.Loading) return
        loadMoreStatus = LoadMoreStatus.Loading
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
        invokeLoadMoreListener()
    }

    /** The page arrived and more may follow. */
    fun loadMoreComplete() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Complete
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
    }

    /** No more pages; with [gone] the row is removed, otherwise it shows the end view. */
    @JvmOverloads
    fun loadMoreEnd(gone: Boolean = false) {
        if (!hasLoadMoreView()) return
        val position = loadMoreViewPosition
        isLoadEndMoreGone = gone
        loadMoreStatus = LoadMoreStatus.End
        if (gone) {
            baseQuickAdapter.notifyItemRemoved(position)
        } else {
            baseQuickAdapter.notifyItemChanged(position)
        }
    }

    fun loadMoreFail() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Fail
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
    }

    /** New data replaced the old: paging starts over. */
    fun reset() {
        loadMoreStatus = LoadMoreStatus.Complete
        isLoadEndMoreGone = false
    }
}
