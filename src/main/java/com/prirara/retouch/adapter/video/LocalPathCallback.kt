/*
 * Receives a tutorial video's local path, stores it on the item and asks the provider to show the
 * local video.
 */
package com.prirara.retouch.adapter.video

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.component.bean.TutorialBean
import app.tutorial.video.TutorialVideoProvider

class LocalPathCallback(private val provider: TutorialVideoProvider,
                        private val item: TutorialBean?,
                        private val holder: BaseViewHolder) : (String) -> Unit {
    override fun invoke(localPath: String) {
        item?.videoLocalPath = localPath
        // A null item is skipped entirely: the path is not stored and the holder is not touched.
        item?.let {
            provider.showLocalVideo(holder, it)
        }
    }
}
