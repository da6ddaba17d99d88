package com.sysalor.editor.fragment.clipboard

import android.view.View
import androidx.core.view.isVisible
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

private suspend fun ClipboardFragment.onActivityResultLoad(
        imageList: Ref.ObjectRef<*>
) {
    // The loading view shows while the list is applied on the IO dispatcher, and hides only after
    // the layer backgrounds are reset.
    view?.findViewById<View>(R.id.view_loading)?.isVisible = true

    withContext(Dispatchers.IO) {
        applyImageList(imageList)
    }

    resetLayersBackBitmap()

    view?.findViewById<View>(R.id.view_loading)?.isVisible = false
}
