/*
 * Stores the tapped position as selectPatternPosition, then passes the item and the position to
 * clickPatternAdapterItem. The item is null when the fragment has no pattern adapter.
 */
package com.sysalor.editor.fragment.photomask

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class PatternItemClickListener(private val fragment: PhotoMaskFragment): OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, `position`: Int) {
        val item = fragment.patternAdapter?.getItem(`position`)
        fragment.selectPatternPosition = `position`
        fragment.clickPatternAdapterItem(item, `position`)
    }
}
