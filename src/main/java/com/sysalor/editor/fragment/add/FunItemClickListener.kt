/*
 * Switches the fragment to the tapped function item. It stores the position in both position and
 * currentFun, then refreshes the menu.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.util.TouchUtil

internal class FunItemClickListener(private val fragment: AddFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Skips the tap when TouchUtil.isFastClick(500L) reports a fast repeat, so nothing is
        // stored or refreshed.
        if (TouchUtil.isFastClick(500L)) {
            return
        }

        fragment.position = position
        fragment.currentFun = position
        fragment.updateFunMenu()
    }
}
