/*
 * Resumes the referenced video only when isPlaying is false; a null view makes the check fail, so
 * nothing happens.
 */
package com.prirara.retouch.adapter.video

import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import kotlin.jvm.internal.Ref

class ResumeVideoAction(private val videoView: Ref.ObjectRef<TextureVideoView?>) : () -> Unit {
    override fun invoke() {
        if (videoView.element?.isPlaying == false) {
            videoView.element?.resume()
        }
    }
}
