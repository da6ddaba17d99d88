package app.ui.gallery.anim

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.prirara.retouch.R
import com.prirara.retouch.ui.dialog.gallery.GalleryDetailDialog

// Shows or hides the image scroll animation of the gallery detail dialog.
class ScrollAnimRunnable(
    private val activity: GalleryDetailDialog,
    private val configName: Boolean
) : Runnable {
    /**
     * Runs as a Runnable, so it has no return value. Any exception from the view lookups or calls
     * is printed and swallowed.
     */
    override fun run() {
        // A missing view is never an error here, because each lookup is nullable and a null result
        // skips that step.
        try {
            // First, tear down whatever animation is currently playing.
            val layAnimationView = activity.view?.findViewById<LottieAnimationView>(R.id.lav_loading)
            if (layAnimationView != null && layAnimationView.isAnimating) {
                layAnimationView.cancelAnimation()
            }
            // When true, the asset is set before playing and the container is shown.
            // When false, the container is only hidden.
            if (configName) {
                layAnimationView?.setAnimation("anim/image_scroll_anime.json")
                layAnimationView?.playAnimation()
                activity.view?.findViewById<ConstraintLayout>(R.id.cl_image_scroll_anime)?.isVisible = true
            } else {
                activity.view?.findViewById<ConstraintLayout>(R.id.cl_image_scroll_anime)?.isVisible = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
