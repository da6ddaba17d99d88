/*
 * Binds a grouped background row: a status overlay for downloading the group, with a nested
 * three-column grid of the group's materials below it. The nested adapter and its spacing are
 * built on the first bind of a view holder; later binds reuse them and only swap in the new list.
 * Taps on a material go to the listener set through setChildAdapterItemClickListener.
 */
package com.sysalor.editor.adapter.replacebg.provider

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.util.GridItemDecoration
import com.sysalor.editor.R
import com.sysalor.editor.adapter.replacebg.ReplaceGroupChildAdapter
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.MaterialDbBean

class BgGroupImageProvider(
    override val itemViewType: Int = 4,
    override val layoutId: Int = R.layout.e_editor_replace_bg_group_item
) : BaseItemProvider<BgBean>() {
    /**
     * Starts as a no-op. The click lambda reads this field on each tap, so a listener set after
     * the child adapter exists still takes effect.
     */
    private var onChildAdapterItemClickListener: ((ReplaceGroupChildAdapter, MaterialDbBean, position: Int) -> Unit)? = { adapter, materialDbBean, position ->

    }

    fun setChildAdapterItemClickListener(listener: (ReplaceGroupChildAdapter, MaterialDbBean, position: Int) -> Unit) {
        onChildAdapterItemClickListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: BgBean) {
        helper.setImageResource(R.id.iv_download, R.drawable.e_editor_bg_download)

        //设置宽高
        val ivDownload = helper.getView<View>(R.id.iv_download)
        val clLayoutParams = ivDownload.layoutParams as ConstraintLayout.LayoutParams
        // The download icon is resized to an x178-pixel square on every bind, and the params are
        // written back so the view lays out again.
        val dp178 = context.resources.getDimension(R.dimen.x178).toInt()
        clLayoutParams.apply {
            height = dp178
            width = dp178
        }
        ivDownload.layoutParams = clLayoutParams

        // A downloaded group hides the overlay. Otherwise the overlay shows the progress as
        // "progress/100" while downloading (e.g. 30 gives "30/100"), or shows the download icon.
        if (item.isExists) {
            helper.setVisible(R.id.cl_status, false)
        } else {
            helper.setVisible(R.id.cl_status, true)

            if (item.isDownloading) {
                helper.setVisible(R.id.iv_download, false)
                    .setVisible(R.id.progress_bar, true)
                    .setVisible(R.id.tv_progress, true)
                    .setText(R.id.tv_progress, "${item.progress}/100")
            } else {
                helper.setVisible(R.id.iv_download, true)
                    .setVisible(R.id.progress_bar, false)
                    .setVisible(R.id.tv_progress, false)
            }
        }

        val childRecyclerView = helper.getView<RecyclerView>(R.id.child_recycler_view)

        childRecyclerView.setHasFixedSize(true)
        // Vertical scrolling is turned off, which leaves scrolling to the outer list.
        if (childRecyclerView.layoutManager == null) {
            childRecyclerView.layoutManager = object : GridLayoutManager(context, 3) {
                override fun canScrollVertically(): Boolean = false
            }
        }
        // The decoration is added only together with the new adapter, so rebinding the same holder
        // does not stack spacing; the else branch relies on the adapter set here.
        if (childRecyclerView.adapter == null) {
            val childAdapter = ReplaceGroupChildAdapter(item.materialPackageBean?.materialBeans?.toMutableList())
            childRecyclerView.addItemDecoration(GridItemDecoration(3, context.resources.getDimension(R.dimen.x20).toInt(), false))
            childAdapter.setOnItemClickListener { quickAdapter, view, position ->
                onChildAdapterItemClickListener?.invoke(childAdapter, childAdapter.getItem(position), position)
            }
            childRecyclerView.adapter = childAdapter
        } else {
            (childRecyclerView.adapter as ReplaceGroupChildAdapter).setList(item.materialPackageBean?.materialBeans?.toMutableList())
        }
    }
}
