/*
 * Displays favorite images given as Uris, loading each into its row as a bitmap through Glide,
 * with load-more paging from LoadMoreModule.
 */
package com.sysalor.editor.adapter.ps

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * @Description: 图片收藏Adapter
 */
class PsFavoritesAdapter(data: MutableList<Uri>? = null) :
    BaseQuickAdapter<Uri, BaseViewHolder>(R.layout.e_rv_item_ps_favorites, data), LoadMoreModule {
    /**
     * Read in convert to show or hide the delete icon, so rows must be rebound after this changes
     * before they show the new state.
     */
    var isDeleteStatus = false

    override fun convert(holder: BaseViewHolder, item: Uri) {
        Glide.with(context)
            .asBitmap()
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_image))

        holder.setVisible(R.id.iv_delete, isDeleteStatus)
    }
}
