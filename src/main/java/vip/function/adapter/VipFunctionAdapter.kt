/*
 * Feeds a looping carousel of VIP feature cards. The item count is reported as Integer.MAX_VALUE,
 * and each position maps back onto the list by modulo, so the items repeat endlessly. Each card
 * gets a Glide-loaded image and a title from a string resource.
 */
package vip.function.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.App
import com.prirara.retouch.bean.vip.VipFunctionBean
import com.touchretouch.remove.photoretouch.retouch.R

class VipFunctionAdapter(private var data: List<VipFunctionBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BaseViewHolder
        // Position 7 with 3 items shows item 1; the list must not be empty, since modulo by zero
        // throws.
        val item = data[position % data.size]
        try {
            //加载背景图
            Glide.with(holder.itemView.context).load(item.imageResId)
                .into(holder.getView<ImageView>(R.id.iv_image))
            // The frame feature's title gets a "100+" prefix; all other titles have their line
            // breaks removed.
            if (item.imageResId == R.drawable.ic_vip_fun_frame) {
                holder.setText(R.id.tv_title,"100+"+App.getApp().getString(item.title))
            }else{
                holder.setText(R.id.tv_title,App.getApp().getString(item.title).replace("\n", ""))
            }
        } catch (e: Exception) {
            // A failure while loading or resolving the title is printed, and the row stays partly
            // bound.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_vip_function_item, parent, false)
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int {
        // This near-infinite count is what makes the carousel scroll endlessly.
        return Integer.MAX_VALUE
    }
}
