/*
 * Shows a full-screen dialog with a vertical list of tutorial videos that plays one video at a
 * time as the user scrolls. setupViews reads the "tutorial_list" and "auto_play_video" arguments,
 * builds the adapter and attaches a scroll listener. onScrolled stops the video at currentPosition
 * once more than half of its row leaves the list, and records the direction in scrollDirection. On
 * idle, onScrollStateChanged moves currentPosition one step that way, clamps it, and starts that
 * video through the adapter's item provider if auto-play is on. onPause clears selections and
 * stops every video.
 */
package com.prirara.retouch.ui.dialog.tutorial

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.common.analytics.analysis
import com.sysalor.common.analytics.withAnalytics
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.VideoUtil
import com.sysalor.component.bean.TutorialBean
import com.prirara.retouch.App
import com.prirara.retouch.adapter.video.TutorialsVideoAdapterNew
import com.prirara.retouch.repositorys.video.AppTutorialVideoRepository
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R
import app.tutorial.video.TutorialVideoProvider
import timber.log.Timber

/**
 * Description:
 * 教程
 */
open class TutorialsDialog : BaseDialogFragment() {

    /**
     * Stays null until setupViews runs, which is why every use goes through a safe call.
     */
    internal var videoAdapter: TutorialsVideoAdapterNew? = null

    /**
     * Gates both scroll callbacks, so while false no video is stopped or started by scrolling.
     */
    private var scrollPlayEnabled = true
    /**
     * Adapter index of the row whose video counts as current; it starts at 0.
     */
    private var currentPosition = 0
    /**
     * 2 means step forward on the next idle, 1 means step back, and 0 means no pending step.
     * Because it starts at 2, the first idle with row 0 first visible moves currentPosition from 0
     * to 1.
     */
    private var scrollDirection = 2

    /**
     * Defaults to true and keeps that value only when no arguments were passed.
     */
    private var autoPlayVideo: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.dialog_tutorials_new
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the dialog style must be in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog_TransparentDialog_AlphaAnimation)
    }

    override fun setupViews(view: View) {

        // Lets the tutorial video repository follow this fragment's lifecycle events.
        lifecycle.addObserver(AppTutorialVideoRepository.instance)

        val list = arguments?.getParcelableArrayList<TutorialBean>("tutorial_list")
        arguments?.let {
            // getBoolean yields false when the key is absent, so auto-play is then off.
            autoPlayVideo = it.getBoolean("auto_play_video")
        }
        videoAdapter = TutorialsVideoAdapterNew(autoPlayVideo, list?.toMutableList())
        // Only these registered ids reach the child click listener set below.
        videoAdapter?.addChildClickViewIds(R.id.btn_got_it, R.id.top_view)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_tutorials).layoutManager = layoutManager
        videoAdapter?.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_tutorials))
        requireView().findViewById<RecyclerView>(R.id.rv_tutorials).adapter = videoAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_tutorials).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollPlayEnabled) {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                        when (scrollDirection) {
                            1 -> {
                                // Backward step: with currentPosition 3, a last visible row of 3
                                // gives 2, and a last visible row of 5 gives 4.
                                val lastVisibleItemPosition =
                                    layoutManager!!.findLastVisibleItemPosition()
                                if (lastVisibleItemPosition == currentPosition) {
                                    currentPosition -= 1
                                } else {
                                    currentPosition = lastVisibleItemPosition - 1
                                }
                            }
                            2 -> {
                                // Forward step: with currentPosition 0, a first visible row of 0
                                // gives 1, and a first visible row of 2 gives 3.
                                val firstVisibleItemPosition =
                                    layoutManager!!.findFirstVisibleItemPosition()
                                if (firstVisibleItemPosition == currentPosition) {
                                    currentPosition += 1
                                } else {
                                    currentPosition = firstVisibleItemPosition + 1
                                }
                            }
                            else -> {
                            }
                        }

                        // Clamps the step into the list; with 4 items, a computed 5 becomes 3 and
                        // a computed -1 becomes 0.
                        if (currentPosition < 0) {
                            currentPosition = 0
                        } else if (currentPosition >= (videoAdapter?.data?.size ?: 1)) {
                            currentPosition = videoAdapter?.data?.size?.minus(1) ?: 0
                        }

                        Timber.d("滑动停止：播放:${currentPosition}")
                        Timber.d("自动播放：$autoPlayVideo")
                        if (autoPlayVideo) {
                            videoAdapter?.run {
                                var currentPlayPosition: Int = currentPosition
                                // Card style selects provider type 1, otherwise type 2; a video
                                // starts only when that provider is a TutorialVideoProvider.
                                var videoType = 2
                                if (cardStyle) {
                                    videoType = 1
                                }

                                val provider = getItemProvider(videoType)
                                if (provider is TutorialVideoProvider) {
                                    provider.startVideo(currentPlayPosition)
                                }
                            }
                        }
                        // Cleared so that a later idle without a new half-row crossing does not
                        // move currentPosition again.
                        scrollDirection = 0
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (scrollPlayEnabled) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    // Only the current row is checked; if it is off-screen, findViewByPosition
                    // gives null and nothing stops.
                    var view: View? = layoutManager.findViewByPosition(currentPosition)
                    view?.let {
                        val rvTop =
                            VideoUtil.getViewScreenLocation(requireView().findViewById<RecyclerView>(R.id.rv_tutorials))[1]
                        val rvBottom = rvTop + requireView().findViewById<RecyclerView>(R.id.rv_tutorials).height

                        val itemTop = VideoUtil.getViewScreenLocation(it)[1]
                        val itemBottom = itemTop + it.height

                        // With dy > 0 the content moves up. For a 400 px row, rvTop 100 and
                        // itemTop -150, the row sits 250 px above the top, which is more than 200,
                        // so its video stops and the next idle steps forward.
                        if (dy > 0) {
                            if (rvTop > itemTop) {
                                if (rvTop - itemTop > it.height * 1.0f / 2) {
                                    Timber.d("上滑：停止播放:${currentPosition}")
                                    videoAdapter?.stopVideoAt(currentPosition)
                                    scrollDirection = 2
                                }
                            }
                        } else if (dy < 0) {
                            // The mirror case for downward content movement: more than half the
                            // row below the list bottom stops it, and the next idle steps back.
                            if (itemBottom > rvBottom) {
                                if (itemBottom - rvBottom > it.height * 1.0f / 2) {
                                    Timber.d("下滑：停止播放:${currentPosition}")
                                    videoAdapter?.stopVideoAt(currentPosition)
                                    scrollDirection = 1
                                }
                            }
                        }
                    }
                }
            }
        })

        videoAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.btn_got_it -> {
                        // The click is reported only when auto-play is off, but the dialog is
                        // dismissed either way.
                        if (!autoPlayVideo)
                            context?.run {
                                analysis(this, com.sysalor.common.R.string.anal_look_for_inspiration_got_it_click)
                            }
                        dismiss()
                    }
                    R.id.top_view -> {
                        if (!autoPlayVideo) {
                            // Toggles the tapped row and clears all others, so at most one row has
                            // isClick set.
                            videoAdapter?.data?.forEachIndexed { index, item ->
                                if (index == position) {
                                    item.isClick = !item.isClick
                                } else {
                                    item.isClick = false
                                }
                            }
                            // Redraws every row because the isClick flag may have changed on two
                            // of them.
                            adapter.notifyDataSetChanged()
                            val item = adapter.getItem(position) as? TutorialBean
                            item?.let {
                                // Reports the video title only when the row was just turned on,
                                // not when it was turned off.
                                if (it.isClick) {
                                    withAnalytics()
                                        .setEvent(com.sysalor.common.R.string.anal_look_for_inspiration_video_name.resToString())
                                        .addParams("mingcheng", item.videoTitle)
                                        .apply(App.getInstance())
                                }
                            }
                        }
                    }
                }
            }

        });

        // The close icon dismisses the dialog just as the got-it button does.
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // Clears every selection and stops every row's video, so nothing keeps playing while the
        // fragment is paused.
        videoAdapter?.let { adapter ->
            adapter.data.forEachIndexed { index, item ->
                item.isClick = false
                adapter.stopVideoAt(index)
            }
        }
    }


    override fun onStart() {
        super.onStart()
        /**
         * 设置弹窗宽高
         */
        val dialog = dialog
        // Set in onStart after super.onStart, when the dialog window exists, so the dialog fills
        // the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
