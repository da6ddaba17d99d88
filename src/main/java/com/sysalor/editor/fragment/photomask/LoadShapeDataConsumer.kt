/*
 * Receives one page of shape materials. A null or empty list ends load-more. Otherwise the items
 * are appended, shapePage advances by one and load-more completes.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.bean.MaterialDataItemBean
import io.reactivex.functions.Consumer

class LoadShapeDataConsumer<T>(private val fragment: PhotoMaskFragment) : Consumer<List<MaterialDataItemBean>?> {
    override fun accept(t: List<MaterialDataItemBean>?) {
        if (t.isNullOrEmpty()) {
            fragment.shapeAdapter?.loadMoreModule?.loadMoreEnd()
        } else {
            fragment.shapeAdapter?.addData(t)
            fragment.shapePage++
            fragment.shapeAdapter?.loadMoreModule?.loadMoreComplete()
        }
    }
}
