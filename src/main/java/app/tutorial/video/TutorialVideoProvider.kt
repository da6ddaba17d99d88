/*
 * Renders tutorial video rows, view type 1, in a multi-type list. Each row shows a title, a
 * description and a muted TextureVideoView. The video comes from a bundled resource, a file
 * downloaded earlier, or a download started on bind. showLocalVideo sizes the card to the video's
 * aspect ratio, caches and draws the first frame, and plays if autoPlay is set. startVideo later
 * starts a row and fades its first frame out. This provider is the animation listener, so the
 * frame is hidden when the fade ends.
 */
package app.tutorial.video

import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.VideoUtil
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import com.sysalor.component.bean.TutorialBean
import com.sysalor.editor.bean.loadMaterial
import com.prirara.retouch.adapter.video.TutorialsVideoAdapterNew
import com.prirara.retouch.repositorys.AppDownloadResourceRepository
import com.prirara.retouch.repositorys.video.AppTutorialVideoRepository
import com.touchretouch.remove.photoretouch.retouch.R
import java.io.File
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener

class TutorialVideoProvider(
    var autoPlay: Boolean,
    val adapter: TutorialsVideoAdapterNew
) : BaseItemProvider<TutorialBean>(),
    ViewPropertyAnimatorListener {
    override val layoutId: Int
        get() = R.layout.rv_item_tutorials_new

    override val itemViewType: Int
        get() = 1

    private val repository = AppTutorialVideoRepository.instance

    override fun convert(helper: BaseViewHolder, item: TutorialBean) {
        // Only the last row shows got_it. Both branches set it on every bind because holders are
        // recycled and may carry the other state.
        if (helper.adapterPosition == adapter.data.size - 1) {
            helper.setGone(R.id.got_it, false)
        } else {
            helper.setGone(R.id.got_it, true)
        }
        helper.setText(R.id.tv_video_name, item.videoTitle)?.setText(R.id.tv_video_desc, item.videoDesc)
        val textureVideo = helper.getView<TextureVideoView>(R.id.texture_video)
        val cardView = helper.getView<CardView>(R.id.card_view)
        textureVideo.mute()

        var videoUrl = item.videoUrl.orEmpty()
        // Bundled resources play directly; otherwise look for an already downloaded file
        val pair = if (videoUrl.contains("android.resource")) {
            Pair(true, videoUrl)
        } else {
            // The repository maps the URL to a local path of type "video". Whether that file
            // exists decides if the download already happened.
            val resourcePath =
                AppDownloadResourceRepository.instance.getResourcePath(videoUrl, "video")
            if (File(resourcePath).exists()) {
                Pair(true, File(resourcePath).absolutePath)
            } else {
                Pair(false, "")
            }
        }
        // first means the video can be played now, and second is the path to play.
        if (pair.first) {
            item.videoLocalPath = pair.second
            showLocalVideo(helper, item)
        } else {
            // Card and video stay transparent until showLocalVideo sets alpha back to 1. Online,
            // the progress views show; offline, only the placeholder shows.
            textureVideo.alpha = 0f
            cardView?.alpha = 0f
            if (NetworkUtil.isNetWorkAvailable(context)) {
                helper.setVisible(R.id.iv_placeholder, false)
                    .setVisible(R.id.progress_group, true)
                    .setVisible(com.sysalor.common.R.id.progress_bar, true)
                    .setVisible(R.id.tv_progress, true)
            } else {
                helper.setVisible(R.id.progress_group, false)
                    .setVisible(R.id.iv_placeholder, true)
                    .setVisible(com.sysalor.common.R.id.progress_bar, false)
                    .setVisible(R.id.tv_progress, false)
            }

            // The download is requested even when offline. The finished path is stored on the item
            // whether or not the row still shows it.
            repository.download(item.videoName.orEmpty(), item.videoUrl.orEmpty()) { localPath ->
                item.videoLocalPath = localPath
                // Holders are recycled, so the row is updated only if its current position still
                // maps to this exact item. getOrNull skips a position of -1 or one past the end.
                if (adapter.data.getOrNull(helper.adapterPosition) === item) {
                    showLocalVideo(helper, item)
                }
            }
        }
    }

    override fun onAnimationStart(view: View) {
    }

    override fun onAnimationCancel(view: View) {
    }

    /**
     * The end of an animation hides the view it is given; start and cancel leave it unchanged.
     */
    override fun onAnimationEnd(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Starts the row's video at [position] and fades its first frame out; onAnimationEnd then
     * hides the frame. Rows not laid out give null views and nothing happens.
     */
    fun startVideo(position: Int) {
        val textureVideo = adapter.getViewByPosition(position, R.id.texture_video) as? TextureVideoView ?: return
        textureVideo.alpha = 1f
        textureVideo.start()
        adapter.getViewByPosition(position, R.id.iv_video_first_frame)?.let {
            ViewCompat.animate(it).alpha(0f).setListener(this).start()
        }
    }

    fun showLocalVideo(helper: BaseViewHolder, item: TutorialBean) {
        val cardView = helper.getView<CardView>(R.id.card_view)
        val textureVideo = helper.getView<TextureVideoView>(R.id.texture_video)
        cardView?.alpha = 1f
        textureVideo?.alpha = 1f
        textureVideo?.setVideoPath(item.videoLocalPath)

        val videoSize = VideoUtil.getVideoSize(item.videoLocalPath.orEmpty())
        val layoutParams = cardView?.layoutParams
        // The card's target width in pixels, taken from the x901 dimension.
        val width = context.resources.getDimension(com.sysalor.common.R.dimen.x901)
        // If either size entry is -1, the card keeps its layout size. Otherwise the height keeps
        // the aspect ratio. For example, entries 1920 and 1080 give a height of 1080 / 1920 ×
        // width, which is 0.5625 × width.
        if (videoSize[0] != -1 && videoSize[1] != -1) {
            val height = videoSize[1].toFloat() / videoSize[0] * width
            layoutParams?.height = height.toInt()
            layoutParams?.width = width.toInt()
        }

        // The first frame is decoded once and cached on the item. If decoding returns null, the
        // field stays null and the next bind tries again.
        if (item.firstFrameMaterialLoadSealed == null) {
            val bitmap = VideoUtil.getVideoFirstFrameBitmap(item.videoLocalPath)
            item.firstFrameMaterialLoadSealed =
                if (bitmap != null) {
                    MaterialLoadSealed.BitmapMaterial(bitmap)
                } else {
                    null
                }
        }

        // Rounded corners use the x16 dimension as the radius, with a margin of 0.
        item.firstFrameMaterialLoadSealed?.let {
            loadMaterial(context, it)
                .transform(
                    RoundedCornersTransformation(
                        context.resources.getDimension(com.sysalor.common.R.dimen.x16)
                            .toInt(), 0
                    )
                )
                .into(helper.getView<ImageView>(R.id.iv_video_first_frame))
        }

        // Without autoPlay, playback waits for startVideo.
        if (autoPlay) {
            textureVideo?.start()
        }

        // All views are set to invisible here, including the first-frame image just loaded above,
        // and all progress views.
        helper.setVisible(R.id.iv_placeholder, false)
            .setVisible(R.id.iv_video_first_frame, false)
            .setVisible(R.id.progress_group, false)
            .setVisible(com.sysalor.common.R.id.progress_bar, false)
            .setVisible(R.id.tv_progress, false)
    }
}
