/*
 * Shows crop ratio choices as a strip that mixes ratio tiles and divider lines, each type with its
 * own layout. convert first sets per-position margins so the strip has wide padding at both ends,
 * then, for tiles only, draws the title, backgrounds and icon according to isSelect and canRotate.
 * singleSelect flips selection flags and rebinds the affected rows, calling convert directly on
 * visible holders so margins and state are applied the same way as in a normal bind.
 */
package com.sysalor.editor.adapter.crop

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.dimenToInt
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.CropRatioBean
import com.sysalor.editor.extension.covertColor

class CropRatioAdapter(list: MutableList<CropRatioBean>?) : BaseMultiItemQuickAdapter<CropRatioBean, BaseViewHolder>(list) {

    /**
     * This radius is shared by every rounded background and by the Glide rounded-corner transform,
     * so the tile, overlay and icon corners match.
     */
    val cornerRadius = 20f
    init {
        addItemType(CropRatioBean.ITEM_TYPE_CROP, R.layout.e_editor_crop_rv_material_item)
        addItemType(CropRatioBean.ITEM_TYPE_LINE, R.layout.e_crop_rv_material_line)
    }

    override fun convert(holder: BaseViewHolder, item: CropRatioBean) {
        // Pixel size of the x60 dimension, used as the outer margin at both ends of the list.
        val screenWidth = R.dimen.x60.dimenToInt(context)
        // The first row gets the wide start margin and a 5px end gap, and the last row mirrors it;
        // with 6 rows, row 0 gets a start margin of x60 and row 5 gets an end margin of x60,
        // whatever their item type.
        if (holder.adapterPosition == 0) { //第一个
            (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {

                marginStart = screenWidth
                marginEnd = 5
                holder.itemView.layoutParams = this
            }
        } else if (holder.adapterPosition == data.size - 1) { //最后一个

            (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginEnd = screenWidth
                marginStart = 5
                holder.itemView.layoutParams = this
            }
        } else {
            // Middle divider lines get x16 on both sides, while middle tiles get 5px on each side.
            if (item.itemType==CropRatioBean.ITEM_TYPE_LINE){
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart =  R.dimen.x16.dimenToInt(context)
                    marginEnd = R.dimen.x16.dimenToInt(context)
                    holder.itemView.layoutParams = this
                }
            }else{
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
                    marginStart = 5
                    marginEnd = 5
                    holder.itemView.layoutParams = this
                }
            }
        }

        // Line items only need their margins, so binding stops here.
        if (item.itemType == CropRatioBean.ITEM_TYPE_LINE){
            return
        }

        holder.setText(R.id.tv_title, item.title)
        holder.setTextViewBackgroundDrawable(R.id.tv_title_bg,item.titleBgColor,item.cornerType,cornerRadius)



        // This dark overlay marks the selected state and is made visible only when isSelect is
        // true, below.
        holder.setBackgroundDrawable(R.id.cl_status,context.covertColor(R.color.e_color_A6000000),item.cornerType,cornerRadius)

        holder.setTextColor(R.id.tv_title,if(item.isSelect) Color.WHITE else Color.BLACK)
        holder.setVisible(R.id.cl_status,item.isSelect)
        // The check mark shows only on a selected tile that can rotate.
        holder.setVisible(R.id.iv_select,item.isSelect&&item.canRotate)
                .setImageResource(R.id.iv_select,R.drawable.e_ic_white_selected)
        holder.setBackgroundDrawable(R.id.iv_icon,context.covertColor(R.color.e_color_4B4B4B),item.cornerType,cornerRadius)
        // A selected rotatable tile has its icon cleared with resource 0, leaving the gray rounded
        // background. Every other case loads normalIconResId, center-cropped and with its corners
        // rounded per cornerType.
        if (item.isSelect){
            if (item.canRotate) {
                holder.setImageResource(R.id.iv_icon, 0)
            }else{
                Glide.with(context).load(item.normalIconResId)
                        .transform(CenterCrop(), getRoundedCorners(cornerRadius,item.cornerType))
                        .into(holder.getView<ImageView>(R.id.iv_icon))
            }
        }else{
            Glide.with(context).load(item.normalIconResId)
                    .transform(CenterCrop(),getRoundedCorners(cornerRadius,item.cornerType))
                    .into(holder.getView<ImageView>(R.id.iv_icon))
        }
    }

    fun singleSelect(position:Int,recyclerView: RecyclerView){
        try{
            val item = data[position]
            // Selecting an item that is already selected returns at once, so repeat taps cause no
            // rebinding.
            if (item.isSelect){
                return
            }
            item.isSelect = true
            // A visible holder is rebound directly through convert, and an off-screen position
            // falls back to notifyItemChanged so it is rebound when it next appears.
            val holder:BaseViewHolder? = recyclerView.findViewHolderForLayoutPosition(position) as BaseViewHolder?
            if (null!=holder){
                convert(holder,item)
            }else{
                notifyItemChanged(position)
            }

            // Every other selected item is then cleared the same way, leaving only position
            // selected.
            for (index in 0 until data.size){
                if (index!=position){
                    val item = data[index]
                    if (item.isSelect){
                        item.isSelect = false
                        val holder:BaseViewHolder? = recyclerView.findViewHolderForLayoutPosition(index) as BaseViewHolder?
                        if (null!=holder){
                            convert(holder,item)
                        }else{
                            notifyItemChanged(index)
                        }
                    }
                }
            }

        }catch (e:Exception){

        }

    }
}
