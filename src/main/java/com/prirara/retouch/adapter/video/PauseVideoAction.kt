/*
 * Pauses the video in the shared reference only while it reports playing; a null view or an idle
 * one is left alone.
 */
package com.prirara.retouch.adapter.video

import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import kotlin.jvm.internal.Ref

class PauseVideoAction(private val videoView: Ref.ObjectRef<TextureVideoView?>) : () -> Unit {
    override fun invoke() {
        if (videoView.element?.isPlaying == true) {
            videoView.element?.pause()
        }
    }
}
