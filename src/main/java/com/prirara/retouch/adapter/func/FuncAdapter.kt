/*
 * Fills each home function card from its FuncBean: title, description, picture, blurred background
 * and a payment badge. The badge block is hidden when payMethod is 4; values 1 and 3 show the vip
 * icon and text, and 2 shows the video icon with the free-unlock text.
 */
package com.prirara.retouch.adapter.func

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.touchretouch.remove.photoretouch.retouch.R
import app.func.FuncBean

class FuncAdapter(list: MutableList<FuncBean>?) : BaseQuickAdapter<FuncBean, BaseViewHolder>(R.layout.rv_item_home_fun, null) {
    public override fun convert(holder: BaseViewHolder, item: FuncBean) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_des, item.des)
        // A null picPath or blurBg is passed as resource 0, which clears the image instead of
        // leaving a recycled row's old picture.
        holder.setImageResource(R.id.iv_home_pic, item.picPath ?: 0)
        holder.setImageResource(R.id.iv_blur_bg, item.blurBg ?: 0)

        holder.setVisible(R.id.cl_fun_type, item.payMethod != 4)
        // Values other than 1, 2 and 3 leave the badge icon and text as they were; for 4 the block
        // is hidden anyway.
        when (item.payMethod) {
            1, 3 -> {
                holder.setImageResource(R.id.iv_type_flag, R.drawable.ic_type_vip)
                holder.setText(R.id.tv_type_des, com.sysalor.common.R.string.unlock_tips_vip)
            }

            2 -> {
                holder.setImageResource(R.id.iv_type_flag, R.drawable.ic_type_video)
                holder.setText(R.id.tv_type_des, com.sysalor.common.R.string.vip_lib_unlock_for_free)
            }
        }
    }
}
