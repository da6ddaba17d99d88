// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x (com.chad.library.adapter.base.loadmore): default load-more row, built in code (loading / complete / end / fail children).
package com.chad.library.adapter.base.loadmore

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SimpleLoadMoreView : BaseLoadMoreView() {

    /**
     * The library inflates its own layout resource and finds each state view by id; this stub
     * builds a FrameLayout in code and finds the views by child order.
     */
    override fun getRootView(parent: ViewGroup): View {
        val context = parent.context
        val root = FrameLayout(context)
        root.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val centered = { v: View ->
            root.addView(v, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        }
        centered(ProgressBar(context))                                  // 0: loading
        centered(TextView(context).apply { text = "Load more" })        // 1: complete
        centered(TextView(context).apply { text = "No more data" })     // 2: end
        centered(TextView(context).apply { text = "Load failed, tap to retry" }) // 3: fail
        return root
    }

    private fun child(holder: BaseViewHolder, index: Int): View =
        (holder.itemView as ViewGroup).getChildAt(index)

    override fun getLoadingView(holder: BaseViewHolder): View = child(holder, 0)

    override fun getLoadComplete(holder: BaseViewHolder): View = child(holder, 1)

    override fun getLoadEndView(holder: BaseViewHolder): View = child(holder, 2)

    override fun getLoadFailView(holder: BaseViewHolder): View = child(holder, 3)
}
