/*
 * Binds a section title row by writing the item's title into tv_subject_name; the default view
 * type 1 keeps these rows apart from the image rows in the same provider adapter.
 */
package com.sysalor.editor.adapter.replacebg.provider

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.bg.BgBean

/**
 * [com.chad.library.adapter.base.BaseProviderMultiAdapter]
 * 标题 item
 */
class BgTitleProvider(
    private val viewType: Int = 1,
    @LayoutRes override val layoutId: Int = R.layout.e_editor_rv_bg_title_provider
) : BaseItemProvider<BgBean>() {

    override val itemViewType: Int
        get() = viewType

    override fun convert(helper: BaseViewHolder, item: BgBean) {
        helper.setText(R.id.tv_subject_name, item.title)
    }
}
