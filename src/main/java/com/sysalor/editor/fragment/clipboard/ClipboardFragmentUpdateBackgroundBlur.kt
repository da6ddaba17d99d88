/*
 * Applies BlurUtil.rsBlur at blurRadius to the sourceBitmap of the BackgroundLayer held in the
 * Ref, returning rsBlur's result.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.view.blur.util.BlurUtil
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import kotlin.jvm.internal.Ref

private fun ClipboardFragment.updateBackgroundBlur(
    it: Ref.ObjectRef<BackgroundLayer>,
    blurRadius: Float
) = BlurUtil.rsBlur(requireContext(), it.element.sourceBitmap, blurRadius)
