package app.ui.transition

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource

import g.e.a.p.j.b
import g.e.a.p.j.d
import g.e.a.p.j.e

class DrawableCrossFadeFactory(crossFadeEnabled: Boolean) : e<Drawable> {
    val crossFadeTransition: b
    /**
     * The same transition object is returned whatever the data source or first-resource flag.
     */
    override fun a(dataSource: DataSource, isFirstResource: Boolean): d<Drawable> {
        return crossFadeTransition
    }

    init {
        crossFadeTransition = b(
            if (crossFadeEnabled) 300 else 0,
            crossFadeEnabled
        )
    }
}
