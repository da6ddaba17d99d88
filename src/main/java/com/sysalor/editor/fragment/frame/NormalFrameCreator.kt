/*
 * Wraps one FrameUtil.createFrame call, building a frame from the path and bean at the size held
 * in shared int references.
 */
package com.sysalor.editor.fragment.frame

import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.view.editor.util.FrameUtil

import kotlin.jvm.internal.Ref

internal class NormalFrameCreator(
    private val width: Ref.IntRef,
    private val height: Ref.IntRef,
    private val fragment: FrameFragment,
    private val path: String,
    private val frameInfoBean: FrameInfoBean
) {
    /**
     * The width and height are read when run is called, not at construction, so later updates to
     * the references are used; requireContext throws if the fragment is detached.
     */
    fun run() = FrameUtil.createFrame(
        fragment.requireContext(),
        width.element,
        height.element,
        path,
        frameInfoBean
    )
}
