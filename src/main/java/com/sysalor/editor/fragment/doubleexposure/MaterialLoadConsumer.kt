/*
 * Takes one loaded page of materials and updates the adapter's rows and load-more state.
 */
package com.sysalor.editor.fragment.doubleexposure

import com.sysalor.common.util.ListUtil
import com.sysalor.editor.bean.MaterialDataItemBean

import io.reactivex.functions.Consumer

class MaterialLoadConsumer(val fragment: DoubleExposureFragment) : Consumer<List<MaterialDataItemBean>> {
    override fun accept(
        materialDataItemBeans: List<MaterialDataItemBean>
    ) {
        // An empty page ends load-more and leaves defaultIndex unchanged.
        if (ListUtil.isEmpty(materialDataItemBeans)) {
            fragment.materialAdapter?.loadMoreModule?.loadMoreEnd(false)
        } else {
            fragment.materialAdapter?.addData(
                materialDataItemBeans
            )
            fragment.materialAdapter?.notifyDataSetChanged()
            // defaultIndex advances only after a non-empty page, so the next load-more asks for
            // the following page; for example, a value of 1 becomes 2.
            fragment.defaultIndex++
            fragment.materialAdapter?.loadMoreModule?.loadMoreComplete()
        }
    }
}
