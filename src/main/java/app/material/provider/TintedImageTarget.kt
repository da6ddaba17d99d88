/*
 * A Glide target for the network-font icon. It tints the loaded drawable with the provider's text
 * colour, sets it on the view and clears the view's background so the placeholder no longer shows.
 * Any exception while tinting is swallowed, leaving the view as it was.
 */
package app.material.provider

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.material.R
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.util.MaterialDrawableUtil

class TintedImageTarget(
    private val imageRef: AppCompatImageView,
    private val provider: NetFontProvider,
    helper: BaseViewHolder,
    item: MaterialCenterMutipleEntity
) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        try {
            // The colour is read through the provider's context, so the provider must be attached
            // when the load completes.
            val tintedDrawable = MaterialDrawableUtil.tintDrawable(
                provider.context,
                resource,
                ContextCompat.getColor(provider.context, R.color.material_text_color_4a)
            )
            imageRef.setImageDrawable(tintedDrawable)
            // Zero clears the background resource, removing the placeholder that NetFontProvider
            // set.
            imageRef.setBackgroundResource(0)
        } catch (e: Exception) {
        }
    }
}
