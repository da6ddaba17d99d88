package material.provider

import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.material.R
import com.sysalor.material.util.MaterialDrawableUtil
import g.e.a.p.i.h
import g.e.a.p.j.d
import kotlin.jvm.internal.Ref
import n.i.b.a

/**
 * Receives the loaded icon, tints it with material_text_color_4a and sets it on the referenced
 * view.
 */
class TintedDrawableTarget(
    private val owner: NetFontProvider,
    private val viewRef: Ref.ObjectRef<AppCompatImageView>
) : h<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: d<in Drawable>?) {
        // Any failure is swallowed, leaving the placeholder background in place.
        try {
            val drawable = MaterialDrawableUtil.tintDrawable(
                owner.context,
                resource,
                a.c(
                    owner.context,
                    R.color.material_text_color_4a
                )
            )

            viewRef.element.setImageDrawable(drawable)
            // Clears the corner placeholder background once the real icon is shown.
            viewRef.element.setBackgroundResource(0)
        } catch (e: Exception) {
            // do nothing
        }
    }
}
