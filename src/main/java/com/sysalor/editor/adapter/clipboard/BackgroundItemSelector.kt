/*
 * Marks a background item as selected when invoked as a one-argument function.
 */
package com.sysalor.editor.adapter.clipboard

import com.sysalor.editor.bean.clipboard.BackgroundItemBean

internal object BackgroundItemSelector : Function1<BackgroundItemBean, Unit> {
    override fun invoke(item: BackgroundItemBean) {
        item.isSelect = true
    }
}
