/*
 * Shows background choices of several row types: each BgBean's itemType picks the provider
 * registered with that itemViewType. Selection and download progress are written to the bean
 * first, then shown either directly in an on-screen holder or through notifyItemChanged, so that
 * the next bind reads them.
 */
package com.sysalor.editor.adapter.replacebg

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.replacebg.provider.BgGalleryProvider
import com.sysalor.editor.adapter.replacebg.provider.BgOnlineImageProvider
import com.sysalor.editor.adapter.replacebg.provider.BgSingleImageProvider
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.bg.BgBean

import com.chad.library.adapter.base.module.LoadMoreModule

class NewReplaceBgAdapter(data: MutableList<BgBean>?) : BaseProviderMultiAdapter<BgBean>(data), LoadMoreModule {
    init {
        addItemProvider(BgGalleryProvider())
        addItemProvider(BgSingleImageProvider())
        // Providers are matched by itemViewType, so types 5 and 6 share the online layout and
        // types 2 and 7 share the gallery layout.
        addItemProvider(BgOnlineImageProvider(5))
        addItemProvider(BgGalleryProvider(7))
        addItemProvider(BgOnlineImageProvider())
    }

    override fun getItemType(data: List<BgBean>, position: Int): Int {
        return data[position].itemType
    }

    fun selectItem(position: Int, rv: RecyclerView): Boolean {
        select<BgBean>(rv, position, {
            it.isSelect = true
        }, { materialDbBean, viewHolder ->
            convert(
                viewHolder, materialDbBean
            )
        }) { dbBean, selectedPosition, selectedViewHolder ->
            // Deselect the previously selected item
            if (dbBean.isSelect) {
                dbBean.isSelect = false
                // Rebind in place when the old row's holder is given; otherwise mark its position
                // changed so it redraws when next bound.
                if (selectedViewHolder != null) {
                    this@NewReplaceBgAdapter.convert(selectedViewHolder, dbBean)
                } else {
                    notifyItemChanged(selectedPosition)
                }
            }
        }
        return true
    }

    fun updateProgress(process: Int, position: Int, recyclerView: RecyclerView) {
        data[position].progress = process
        // If the row is on screen, only its progress text is touched, e.g. 42 becomes "42/100"; if
        // no BaseViewHolder is found, the whole row is rebound instead.
        val baseViewHolder = recyclerView.findViewHolderForLayoutPosition(position) as? BaseViewHolder
        baseViewHolder?.apply {
            setVisible(R.id.tv_progress, true)
            setText(R.id.tv_progress, "$process/100")
        } ?: notifyItemChanged(position)
    }
}
