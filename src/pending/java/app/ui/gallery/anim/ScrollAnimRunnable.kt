package app.ui.gallery.anim

import android.support.v4.media.session.MediaSessionCompat
import androidx.constraintlayout.widget.ConstraintLayout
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
            val layAnimationView = activity.`_$_findCachedViewById`(R.id.lav_loading) as LottieAnimationView?
            if (layAnimationView != null && layAnimationView.f()) {
                (activity.`_$_findCachedViewById`(R.id.lav_loading) as LottieAnimationView?)?.c()
            }
            // When true, the asset is set before h is called and the container gets T0 with true.
            // When false, only T0 with false is applied.
            if (configName) {
                (activity.`_$_findCachedViewById`(R.id.lav_loading) as LottieAnimationView?)?.setAnimation("anim/image_scroll_anime.json")
                (activity.`_$_findCachedViewById`(R.id.lav_loading) as LottieAnimationView?)?.h()
                (activity.`_$_findCachedViewById`(R.id.cl_image_scroll_anime) as ConstraintLayout?)?.let {
                    MediaSessionCompat.T0(it, true)
                }
            } else {
                (activity.`_$_findCachedViewById`(R.id.cl_image_scroll_anime) as ConstraintLayout?)?.let {
                    MediaSessionCompat.T0(it, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
