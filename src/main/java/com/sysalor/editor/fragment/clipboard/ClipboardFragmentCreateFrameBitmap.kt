/*
 * Builds a frame bitmap of the given size by passing the fragment's context and frame settings to
 * FrameUtil.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.view.editor.util.FrameUtil

fun ClipboardFragment.createFrameBitmap(
    width: Int,
    height: Int,
    path: String?,
    frameInfoBean: FrameInfoBean
) =
    FrameUtil.createFrame(requireContext(), width, height, path, frameInfoBean)
