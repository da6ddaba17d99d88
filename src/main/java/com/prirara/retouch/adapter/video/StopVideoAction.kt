/*
 * Stops the referenced video view without checking its state, and does nothing when the reference
 * holds null.
 */
package com.prirara.retouch.adapter.video

import com.sysalor.common.view.texturevideoview.widget.TextureVideoView
import kotlin.jvm.internal.Ref

class StopVideoAction(private val videoView: Ref.ObjectRef<TextureVideoView?>) : () -> Unit {
    override fun invoke() {
        videoView.element?.stop()
    }
}
