/*
 * Switches the fragment to the tapped function through selectFun, unless
 * ClickUtil.isFastDoubleClick flags a fast repeat for this view's id with a 300 interval.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.util.ClickUtil

class FunItemClickListener(private val fragment: ClipboardFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (ClickUtil.isFastDoubleClick(view.id, 300)) {
            return
        }
        fragment.selectFun(position)
    }
}
