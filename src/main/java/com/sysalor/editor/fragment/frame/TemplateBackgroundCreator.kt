/*
 * Builds a template's background through FrameUtil from the given bitmap, path and template when
 * run.
 */
package com.sysalor.editor.fragment.frame

import android.graphics.Bitmap

import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.view.editor.util.FrameUtil

internal class TemplateBackgroundCreator(
        private val fragment: FrameFragment,
        private val path: String,
        private val templateBean: TemplateBean,
        private val bitmap: Bitmap
) {
    /**
     * requireContext throws if the fragment is no longer attached.
     */
    fun run() = FrameUtil.createBackground(fragment.requireContext(), path, templateBean, bitmap)
}
