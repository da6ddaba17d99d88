package com.prirara.retouch.ui.dialog

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches the rating GIF: once it is shown, it is let play and then stopped (playAnimAfterDelay).
 * Returning false lets Glide put the GIF into the view as usual.
 */
class RatingAnimListener(val dialog: RatingDialog) : RequestListener<GifDrawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<GifDrawable>?,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: GifDrawable?,
        model: Any?,
        target: Target<GifDrawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        dialog.launchInLifecycle { playAnimAfterDelay(resource) }
        return false
    }
}
