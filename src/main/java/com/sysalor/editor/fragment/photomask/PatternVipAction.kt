/*
 * Routes a VIP tap on a pattern item to the fragment's patternToVip, with the item and its row
 * position.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.bean.MaterialDataItemBean

class PatternVipAction(
    val item: MaterialDataItemBean,
    val photoMaskFragment: PhotoMaskFragment,
    val position: Int,
    val itemBean: MaterialDataItemBean
) : () -> Unit {
    override fun invoke() {
        photoMaskFragment.patternToVip(item, position)
    }
}
