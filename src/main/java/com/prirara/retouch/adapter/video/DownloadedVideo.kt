/*
 * Handles a finished tutorial video download for one row: it records the local path, clears the
 * downloading flag and has the provider prepare the video.
 */
package com.prirara.retouch.adapter.video

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.component.bean.TutorialBean
import app.tutorial.video.NormalVideoProvider

internal class DownloadedVideo(private val provider: NormalVideoProvider,
                               private val holder: BaseViewHolder,
            private val item: TutorialBean) : (String) -> Unit {
    override fun invoke(localPath: String) {
        item.isDownloading = false
        item.videoLocalPath = localPath

        provider.prepareVideo(holder, item)
        // Items with isClick set start playing at once; the others show only the first frame.
        if (item.isClick) {
            provider.playVideo(holder, item)
        } else {
            provider.showFirstFrame(holder, item)
        }
    }
}
