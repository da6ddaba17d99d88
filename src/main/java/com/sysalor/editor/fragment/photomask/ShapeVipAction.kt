/*
 * Routes a VIP tap on a shape item to the fragment's toVip, with the item and its row position.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.bean.MaterialDataItemBean

class ShapeVipAction(
    val item: MaterialDataItemBean,
    val photoMaskFragment: PhotoMaskFragment,
    val itemBean: MaterialDataItemBean,
    val position: Int
) : () -> Unit {
    override fun invoke() {
        photoMaskFragment.toVip(item, position)
    }
}
