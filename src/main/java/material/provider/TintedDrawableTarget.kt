/*
 * A Glide target used by the font rows. When the image arrives, it is tinted with the fixed text
 * color through MaterialDrawableUtil and the result is set on the icon view. The provider is
 * passed in so its context can be used for the tint and for the color lookup.
 */
package material.provider

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.material.R
import com.sysalor.material.util.MaterialDrawableUtil
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class TintedDrawableTarget(
    private val owner: NetFontProvider,
    private val view: AppCompatImageView
) : SimpleTarget<Drawable>() {
    /**
     * Any exception thrown while tinting or setting the image is swallowed, so the view keeps its
     * placeholder.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        try {
            val drawable = MaterialDrawableUtil.tintDrawable(
                owner.context,
                resource,
                ContextCompat.getColor(
                    owner.context,
                    R.color.material_text_color_4a
                )
            )

            view.setImageDrawable(drawable)
            // Removes the corner placeholder background once the real image is shown.
            view.setBackgroundResource(0)
        } catch (e: Exception) {
            // do nothing
        }
    }
}
