/*
 * Handles a loaded page of background items and always finishes by running selectItem over the
 * adapter's full data. An empty result falls back to the view model's asset backgrounds and ends
 * load-more. Otherwise the items are appended and load-more is completed.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.common.util.ListUtil
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import io.reactivex.functions.Consumer

class BackgroundDataConsumer<T>(private val fragment: ClipboardFragment) : Consumer<List<BackgroundItemBean>> {
    override fun accept(list: List<BackgroundItemBean>) {
        if (ListUtil.isEmpty(list)) {
            val emptyData =
                fragment.viewModel.assetsBackgroundList.asSequence().map { data ->
                    data.isSelect = false
                    data
                }.toList()
            fragment.backgroundAdapter?.addData(emptyData)
            fragment.backgroundAdapter?.notifyDataSetChanged()
            fragment.backgroundAdapter?.loadMoreModule?.loadMoreEnd()
            fragment.backgroundAdapter?.data?.let { fragment.selectItem(it) }
        } else {
            fragment.backgroundAdapter?.addData(list)
            fragment.backgroundAdapter?.notifyDataSetChanged()
            fragment.backgroundAdapter?.loadMoreModule?.loadMoreComplete()
            // cornerProgress only advances when no material jump is pending, and the jump data is
            // cleared afterwards either way.
            if (fragment.materialJumpData == null) {
                fragment.cornerProgress++
            }
            fragment.materialJumpData = null
            fragment.backgroundAdapter?.data?.let { fragment.selectItem(it) }
        }
    }
}
