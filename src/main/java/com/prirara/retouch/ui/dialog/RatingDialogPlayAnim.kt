package com.prirara.retouch.ui.dialog

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.prirara.retouch.R as MagicR
import kotlinx.coroutines.delay

/**
 * Lets the rating animation play, then updates the animation view and stops the GIF.
 */
suspend fun RatingAnimListener.playAnimAfterDelay(resource: GifDrawable?) {
    // If the view is destroyed during the wait, the lookup gives null and the update is skipped. A
    // non-null GIF is stopped either way.
    delay(2600)
    dialog.view?.findViewById<AppCompatImageView>(MagicR.id.iv_anim)?.let {
        it.isInvisible = true
    }
    resource?.stop()
}
