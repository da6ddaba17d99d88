/*
 * Binds the tutorial rows that have item view type 2. Each row shows a title, a description, a
 * muted video inside a card and a cover image. convert first looks for a downloaded file: if one
 * exists, it sizes the card and either plays the clip or shows the cover, depending on isClick. If
 * no file exists, it hides the card, sets the progress views and starts a download, then makes the
 * same choice on the main thread once the download ends. The row's tag holds the bound item, so
 * late download callbacks can tell whether the recycled view now shows another item.
 */
package app.tutorial.video

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.analytics.analysis
import com.sysalor.common.bean.loadMaterialBitmap
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.FileUtil
import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.VideoUtil
import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import com.sysalor.component.bean.TutorialBean
import com.prirara.retouch.App
import com.prirara.retouch.adapter.video.TutorialsVideoAdapterNew
import com.prirara.retouch.repositorys.video.AppTutorialVideoRepository
import com.touchretouch.remove.photoretouch.retouch.R

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The adapter is read only to compare the bound position with its data size.
 */
class NormalVideoProvider(val adapter: TutorialsVideoAdapterNew) :
    BaseItemProvider<TutorialBean>() {
    private var repository: AppTutorialVideoRepository = AppTutorialVideoRepository.instance

    /**
     * The adapter routes rows of view type 2 to this provider.
     */
    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.rv_item_tutorials_new

    override fun convert(helper: BaseViewHolder, item: TutorialBean) {
        // setGone(false) makes got_it visible, so it appears only on the last row; with 5 items
        // that is position 4.
        if (helper.adapterPosition == adapter.data.size - 1) {
            helper.setGone(R.id.got_it, false)
        } else {
            helper.setGone(R.id.got_it, true)
        }

        helper.setText(R.id.tv_video_name, item.videoTitle)
            .setText(R.id.tv_video_desc, item.videoDesc)
        val video = helper.getView<TextureVideoView>(R.id.texture_video)
        val cardView = helper.getView<CardView>(R.id.card_view)
        // Download callbacks compare this tag by identity with their item to find out whether the
        // view has since been rebound.
        helper.itemView.setTag(R.id.texture_video, item)
        // Playback is always muted.
        video.mute()
        //判断本地是否存在
        if (FileUtil.isFileExist(item.videoLocalPath)) {
            // The card takes its size from the file's video dimensions before playback or the
            // cover is shown.
            prepareVideo(helper, item)
            if (item.isClick) {
                playVideo(helper, item)
            } else {
                showFirstFrame(helper, item)
            }
        } else {
            // The card and video stay invisible until a file exists, and the cover image loaded
            // below fills the row.
            video.alpha = 0f
            cardView.alpha = 0f
            //网络可用
            if (NetworkUtil.isNetWorkAvailable(context)) {
                // Progress views appear only when the network is available and the row was tapped;
                // in every other case the placeholder and progress views are hidden.
                if (item.isClick) {
                    helper.setVisible(R.id.iv_placeholder, false)
                        .setVisible(R.id.progress_group, true)
                        .setVisible(com.sysalor.common.R.id.progress_bar, true)
                        .setVisible(R.id.tv_progress, true)
                } else {
                    helper.setVisible(R.id.progress_group, false)
                    helper.setVisible(R.id.iv_placeholder, false)
                        .setVisible(com.sysalor.common.R.id.progress_bar, false)
                        .setVisible(R.id.tv_progress, false)
                }
            } else {
                //网络不可用
                helper.setVisible(R.id.progress_group, false)
                helper.setVisible(R.id.iv_placeholder, false)
                    .setVisible(com.sysalor.common.R.id.progress_bar, false)
                    .setVisible(R.id.tv_progress, false)
            }
            //下载
            repository.download(item.videoName ?: "", item.videoUrl,
                complete = { path ->
                    item.videoLocalPath = path
                    val game = Handler(Looper.getMainLooper())
                    game.post {
                        // The item keeps its new local path even when the row was rebound, so a
                        // later bind of this item finds the file; only the view update is dropped.
                        if (helper.itemView.getTag(R.id.texture_video) !== item) return@post
                        prepareVideo(helper, item)
                        if (item.isClick) {
                            playVideo(helper, item)
                        } else {
                            showFirstFrame(helper, item)
                        }
                    }
                },
                error = {
                    val game = Handler(Looper.getMainLooper())
                    game.post {
                        // On failure the row falls back to the cover, with the placeholder and
                        // progress group shown but the bar and percentage text hidden.
                        if (helper.itemView.getTag(R.id.texture_video) !== item) return@post
                        showFirstFrame(helper, item)
                        //下载失败
                        helper.setVisible(R.id.iv_placeholder, true)
                            .setVisible(R.id.progress_group, true)
                            .setVisible(com.sysalor.common.R.id.progress_bar, false)
                            .setVisible(R.id.tv_progress, false)
                    }
                })

        }
        // The cover is reloaded on every bind and is visible only when the row is not clicked;
        // playVideo hides it again.
        loadFirstFrame(item, helper)
        helper.setVisible(R.id.iv_video_first_frame, !item.isClick)
    }

    /**
     * Sizes the card from the local file and hides the placeholder and progress views; it does not
     * start playback.
     */
    internal fun prepareVideo(holder: BaseViewHolder, item: TutorialBean) {
        val size = VideoUtil.getVideoSize(item.videoLocalPath ?: "")
        resizeCard(holder, size[0], size[1])
        holder.setVisible(R.id.iv_placeholder, false)
            .setVisible(R.id.progress_group, false)
            .setVisible(com.sysalor.common.R.id.progress_bar, false)
            .setVisible(R.id.tv_progress, false)
    }

    private fun loadFirstFrame(
        item: TutorialBean,
        holder: BaseViewHolder
    ) {
        //加载第一帧的时候，只加载封面
        val firstFrameMaterialBean = item.firstFrameMaterialLoadSealed
        // Nothing is loaded when the item has no cover material.
        if (firstFrameMaterialBean != null) {
            // The cover is center-cropped with corners rounded by the x16 dimension and kept at
            // its original size, so the ready bitmap's own width and height can set the card's
            // aspect ratio.
            loadMaterialBitmap(
                App.getApp(),
                firstFrameMaterialBean
            ).transform(
                CenterCrop(), RoundedCornersTransformation(
                    context.resources.getDimension(com.sysalor.common.R.dimen.x16).toInt(), 0
                )
            )
                // keep the original image size
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.let {
                            resizeCard(holder, resource.width, resource.height)
                        }
                        // Returning false lets Glide still place the bitmap into the ImageView.
                        return false
                    }

                    override fun onLoadFailed(
                        exception: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false leaves the failure to Glide's default handling.
                        return false
                    }
                })
                .into(holder.getView<ImageView>(R.id.iv_video_first_frame))
        }
    }

    /**
     * Shows the card and video over the hidden cover, plays the local file once and logs a play
     * event; completion logs a second event and returns the row to its cover.
     */
    internal fun playVideo(
        holder: BaseViewHolder,
        item: TutorialBean
    ) {
        val cardView = holder.getView<CardView>(R.id.card_view)
        val video = holder.getView<TextureVideoView>(R.id.texture_video)
        holder.setVisible(R.id.iv_video_first_frame, false)
        cardView.alpha = 1f
        video.alpha = 1f
        // Without looping, onCompletion fires after a single pass.
        video.setLooping(false)
        video.setVideoPath(item.videoLocalPath)

        analysis(
            App.getApp(), arrayOf(
                R.string.anal_inspiration.resToString(), item.videoTitle.orEmpty(),
                R.string.anal_play.resToString()
            )
        )
        video.start()
        video.setMediaPlayerCallback(object : TextureVideoView.MediaPlayerCallback {
            override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
            }

            override fun onCompletion(mp: MediaPlayer?) {
                analysis(
                    App.getApp(), arrayOf(
                        R.string.anal_inspiration.resToString(), item.videoTitle ?: "",
                        R.string.anal_play_complete.resToString()
                    )
                )
                // item.isClick is left unchanged here, so a rebind of a clicked row plays the clip
                // again.
                showFirstFrame(holder, item)
            }

            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return false
            }

            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return false
            }

            override fun onPrepared(mp: MediaPlayer?) {
            }

            override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
            }
        })
    }

    /**
     * Undoes playVideo: it shows and reloads the cover, hides the card and video, and stops
     * playback. It is called after completion, after a failed download and for rows that were not
     * clicked.
     */
    fun showFirstFrame(viewHolder: BaseViewHolder, tutorialBean: TutorialBean) {
        val cardView = viewHolder.getView<CardView>(R.id.card_view)
        val video = viewHolder.getView<TextureVideoView>(R.id.texture_video)
        viewHolder.setVisible(R.id.iv_video_first_frame, true)
        loadFirstFrame(tutorialBean, viewHolder)
        video.alpha = 0f
        cardView.alpha = 0f
        video.stop()
    }

    /**
     * resize video
     */
    private fun resizeCard(holder: BaseViewHolder?, width: Int, height: Int) {
        // The card keeps the fixed x901 width and takes its height from the media's aspect ratio;
        // for example, 1080x1920 media with a 900px width gives 1920/1080*900 = 1600. A width or
        // height of -1 leaves the layout params untouched.
        holder?.let {
            var cardView = holder.getView<CardView>(R.id.card_view) ?: return
            val params = cardView.layoutParams ?: return
            val maxCardWidth = context.resources.getDimension(com.sysalor.common.R.dimen.x901)
            if (width == -1 || height == -1) return
            params.height = ((height / width.toFloat()) * maxCardWidth).toInt()
            params.width = maxCardWidth.toInt()
        }
    }
}
