package com.sysalor.editor.adapter.ps

import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import g.a.a.a.a.a.g_2

/**
 * @Description: 图片收藏Adapter
 */
class PsFavoritesAdapter(data: MutableList<Uri>) :
    BaseQuickAdapter<Uri, BaseViewHolder>(R.layout.e_rv_item_ps_favorites, data), g_2 {
    /**
     * Setting this does not rebind rows; it takes effect only when convert next runs.
     */
    var isDeleteStatus = false

    override fun convert(holder: BaseViewHolder, item: Uri) {
        Glide.with(context)
            .asBitmap()
            .load(item)
            .into(holder.getView<ImageView>(R.id.iv_image))

        // The delete icon follows isDeleteStatus on every bind.
        holder.setVisible(R.id.iv_delete, isDeleteStatus)
    }
}
