/*
 * Decodes the picked image URI on the IO dispatcher and suspends until it finishes, then uses the
 * bitmap as the blend image and clears the material selection; a null decode changes nothing.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.content.Context
import android.net.Uri
import com.sysalor.common.util.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun DoubleExposureFragment.applyPickedImage(scope: CoroutineScope, context: Context, uri: Uri) {
    val bitmap = scope.async(Dispatchers.IO) { BitmapUtil.decodeUri(context, uri) }.await()

    if (bitmap != null) {
        updateBlendMode(bitmap)
        materialAdapter?.resetAllSelect()
    }
}
