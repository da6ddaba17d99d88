/*
 * Blurs the bitmap via BlurUtil.rsBlur with blurProgress / 10; progress 50 gives 5.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import com.sysalor.editor.view.blur.util.BlurUtil

private fun ClipboardFragment.updateBackground(bitmap: Bitmap) =
    BlurUtil.rsBlur(
        requireContext(),
        bitmap,
        blurProgress / 10f
    )
