/*
 * Decodes each image URI in the list into a bitmap and adds it to the editor view as an image
 * layer; nothing happens if the list or the editor view is null.
 */
package com.sysalor.editor.fragment.clipboard

import android.net.Uri
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.view.editor.layer.CImageLayer
import kotlin.jvm.internal.Ref

/**
 * 将图片作为图层添加到编辑器中
 *
 * @receiver ClipboardFragment
 * @param imageList ArrayList<Uri>?
 */
suspend fun ClipboardFragment.addImageLayers(imageList: Ref.ObjectRef<ArrayList<Uri>?>) {
    imageList.element?.let { imgList ->
        editorView?.apply {
            // Layer indices start at the last existing layer index, so with 3 layers, three images
            // get 2, 3 and 4.
            var itemIndex = layers.size - 1
            imgList.forEachIndexed { itemIndex2, data ->
                val screenWidth = DimenUtil.getWidthInPx(this@addImageLayers.context) / 1.0f
                val screenHeight = DimenUtil.getHeightInPx(this@addImageLayers.context) / 1.0f
                // Both size limits are a fifth of the longer screen side, e.g. 468 for a 2340 px
                // side.
                val bitmap = BitmapUtil.decodeUriAndCorrectDirection(
                    requireContext(),
                    data,
                    (Math.max(screenWidth, screenHeight) / 5.0f).toInt(),
                    (Math.max(screenWidth, screenHeight) / 5.0f).toInt()
                )
                addLayer(
                    CImageLayer(this@apply, bitmap)
                        .init(itemIndex + itemIndex2)
                )
            }
        }
    }
}
