/*
 * Drives the tutorial video list, picking one of two row providers by the cardStyle flag and
 * letting callers stop a row's video by position. Both providers are registered at construction.
 * getItemType returns 1 for card style and 2 otherwise, and stopVideoAt looks up the provider by
 * that same number before checking which provider class it got. It then finds the row's views,
 * pauses or stops the video through the action classes, and swaps the video for its first-frame
 * image.
 */
package com.prirara.retouch.adapter.video

import androidx.core.view.isVisible
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import com.sysalor.component.bean.TutorialBean
import com.touchretouch.remove.photoretouch.retouch.R
import app.tutorial.video.TutorialVideoProvider
import app.tutorial.video.NormalVideoProvider
import kotlin.jvm.internal.Ref
import androidx.core.view.ViewCompat

class TutorialsVideoAdapterNew(var cardStyle: Boolean, tutorialsList: MutableList<TutorialBean>?) :
        BaseProviderMultiAdapter<TutorialBean>(tutorialsList) {
    init {
        addItemProvider(TutorialVideoProvider(cardStyle, this))
        addItemProvider(NormalVideoProvider(this))
    }

    /**
     * The type ignores data and position, so every row uses the same provider; the providers built
     * in init keep the cardStyle value they were given.
     */
    public override fun getItemType(data: List<TutorialBean>, position: Int): Int {
        return if (cardStyle) {
            1
        } else {
            2
        }
    }

    /**
     * getViewByPosition finds only rows that are currently bound, so an off-screen position yields
     * nulls and each step below does nothing through the safe calls.
     */
    fun stopVideoAt(position: Int) {
        val baseItemProvider = getItemProvider(if (cardStyle) 1 else 2)
        if (baseItemProvider is TutorialVideoProvider) {
            val imageView: AppCompatImageView? =
                    baseItemProvider.adapter?.getViewByPosition(position, R.id.iv_video_first_frame) as? AppCompatImageView
            val videoView = Ref.ObjectRef<TextureVideoView?>()
            videoView.element =
                    baseItemProvider.adapter?.getViewByPosition(position, R.id.texture_video) as? TextureVideoView
            // Canceling a running animation on the first-frame image stops it from changing the
            // alpha after it is set back to 1f below.
            imageView?.let { ViewCompat.animate(it).cancel() }
            // Card style pauses rather than stops, then hides the video with alpha 0 and shows the
            // first frame, so the row looks idle.
            PauseVideoAction(videoView)()
            videoView.element?.alpha = 0f
            imageView?.alpha = 1f
            imageView?.let { it.isVisible = true }
        }
        // Plain style shows the first-frame image, hides both the video and its card by alpha, and
        // only then stops playback.
        if (baseItemProvider is NormalVideoProvider) {
            val cardView =
                    baseItemProvider.adapter.getViewByPosition(position, R.id.card_view) as? CardView
            val videoView = Ref.ObjectRef<TextureVideoView?>()
            videoView.element =
                    baseItemProvider.adapter.getViewByPosition(position, R.id.texture_video) as? TextureVideoView
            val imageView = baseItemProvider.adapter.getViewByPosition(position, R.id.iv_video_first_frame) as? AppCompatImageView
            imageView?.let { it.isVisible = true }
            videoView.element?.alpha = 0f
            cardView?.alpha = 0f
            StopVideoAction(videoView)()
        }
    }
}
