/*
 * Restyles the background of each CImageLayer in a list from an outline item, showing a loading
 * view while it works. Bitmap decoding and tiling run on the IO dispatcher, while each layer
 * change and the fragment's layerBgColor and layerBgBitmap fields are set back on the main
 * dispatcher. After a 500 ms pause the editor view is redrawn and the loading view hidden.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Color
import android.view.View
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.OutlineItemBean
import com.sysalor.editor.view.editor.layer.CImageLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.EditorUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun ClipboardFragment.refreshLayersBackBitmap(list: ArrayList<Layer>, item: OutlineItemBean) = run {
    view?.findViewById<View>(R.id.view_loading)?.visibility = View.VISIBLE
    withContext(Dispatchers.IO) {
        list.forEach { layer ->
            if (layer is CImageLayer) {
                // Item types other than 2 and 3 leave the layer untouched.
                if (item.itemType == 2) {
                    // Tile the scaled element bitmap over the layer background
                    // The tile canvas is 300 wide with the layer's aspect, so a 600x400 rect gives
                    // ratio 1.5 and height 200.
                    val realWidth = 300F
                    val ratio = layer.locationRect.width() / layer.locationRect.height()
                    val realHeight = (realWidth / ratio).toInt()
                    // The element is decoded at 50x50, then scaled to 50 wide and a sixth of the
                    // tile height, so a height of 200 gives 33.
                    val element = BitmapUtil.scaleBitmap(
                        BitmapUtil.decodeResource(
                            requireContext(),
                            item.elementResId,
                            50,
                            50
                        ),
                        50,
                        realHeight / 6
                    )
                    val filled = EditorUtil.fillBitmap(
                        element,
                        realWidth.toInt(),
                        realHeight
                    )
                    // The color is set before the bitmap, and the fragment fields mirror the layer
                    // so both hold the same background.
                    withContext(Dispatchers.Main) {
                        layer.setBgColor(item.defaultColor)
                        layer.setBgBitmap(filled)
                        layerBgColor = item.defaultColor
                        layerBgBitmap = layer.bgBitmap
                    }
                } else if (item.itemType == 3) {
                    // Plain white background without a bitmap
                    withContext(Dispatchers.Main) {
                        layer.setBgColor(Color.WHITE)
                        layerBgColor = Color.WHITE
                        layer.setBgBitmap(null)
                        layerBgBitmap = null
                    }
                }
            }
        }
    }
    delay(500)
    editorView?.refresh()
    view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
}
