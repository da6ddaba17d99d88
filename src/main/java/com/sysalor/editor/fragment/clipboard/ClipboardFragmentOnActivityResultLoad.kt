/*
 * Loads picked images as layers: the loading view stays visible while addImageLayers runs on the
 * IO dispatcher, and is hidden only after resetLayersBackBitmap.
 */
package com.sysalor.editor.fragment.clipboard

import android.net.Uri
import android.view.View
import androidx.core.view.isVisible
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

private suspend fun ClipboardFragment.onActivityResultLoad(
        imageList: Ref.ObjectRef<ArrayList<Uri>?>
) {
    view?.findViewById<View>(R.id.view_loading)?.isVisible = true

    withContext(Dispatchers.IO) {
        addImageLayers(imageList)
    }

    // Runs only after the IO work returns.
    resetLayersBackBitmap()

    view?.findViewById<View>(R.id.view_loading)?.isVisible = false
}
