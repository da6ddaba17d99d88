/*
 * Supplies Glide with one drawable cross-fade transition, built once per factory and returned for
 * every request, whatever the data source and whether or not the resource is the first.
 */
package app.ui.transition

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableCrossFadeFactory(crossFadeEnabled: Boolean) : TransitionFactory<Drawable> {
    val crossFadeTransition: DrawableCrossFadeTransition
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        return crossFadeTransition
    }

    /**
     * When enabled the fade lasts 300 ms; when disabled the duration is 0 and the cross-fade flag
     * is false.
     */
    init {
        crossFadeTransition = DrawableCrossFadeTransition(
            if (crossFadeEnabled) 300 else 0,
            crossFadeEnabled
        )
    }
}
