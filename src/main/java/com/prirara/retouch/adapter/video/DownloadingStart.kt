/*
 * Marks a tutorial item as downloading when its download begins; DownloadedVideo clears the same
 * flag once the local path arrives.
 */
package com.prirara.retouch.adapter.video

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.component.bean.TutorialBean
import app.tutorial.video.NormalVideoProvider

class DownloadingStart(private val provider: NormalVideoProvider,
               private val holder: BaseViewHolder,
               private val item: TutorialBean) : () -> Unit {
    override fun invoke() {
        item.isDownloading = true
    }
}
