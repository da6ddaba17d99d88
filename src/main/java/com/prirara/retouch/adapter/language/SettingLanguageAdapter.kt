/*
 * Lists languages by display name, marking the chosen one through the selected state of its icon.
 */
package com.prirara.retouch.adapter.language

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.language.LanguageBean
import com.touchretouch.remove.photoretouch.retouch.R

class SettingLanguageAdapter(layoutResId: Int, data: List<LanguageBean>?) :
        BaseQuickAdapter<LanguageBean, BaseViewHolder>(layoutResId, null) {
    public override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        holder.setText(R.id.tv_language, item.displayName)

        val ivFlag = holder.getView<AppCompatImageView>(R.id.iv_select)
        // isSelected is set on every bind, true or false, so a recycled row never keeps the
        // previous language's mark.
        ivFlag.isSelected = item.select
    }
}
