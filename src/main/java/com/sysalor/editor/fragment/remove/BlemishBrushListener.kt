/*
 * Runs blemish removal for one brush touch on the remove view. The touch point is mapped into
 * bitmap coordinates, and the fragment builds a mask around it. An enlarged crop of the image and
 * the mask goes to AIServiceWrap.blemishRemoval. Only the original mask region of the repair is
 * pasted back. The removeView's bitmap and item stack are shared with the fragment: the current
 * bitmap is stored on an item first, then the result is pushed as a new item.
 */
package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.RectUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.remove.RemoveItemClear
import com.sysalor.editor.view.remove.gesture.OnBlemishRemovalGestureListener

class BlemishBrushListener(private val fragment: RemoveBrushFragment) :
    OnBlemishRemovalGestureListener.OnBlemishBrushListener {
    override fun onTouchBitmap(x: Float, y: Float, size: Float) {
        fragment.removeView?.let { removeView ->
            if (removeView.isShowSizePreview) {
                // Posting puts the preview runnable on the view's message queue rather than
                // running it here.
                removeView.post(fragment.enablePreviewSizeRunnable)
            }
            // Everything below runs on a pool thread, and any Throwable is only printed. An item
            // added before a failure stays in the view.
            ThreadPoolUtil.execute {
                try {
                    val source = removeView.bitmap
                    if (!source.isUseful()) {
                        return@execute
                    }
                    val width = source.width
                    val height = source.height
                    val brushX = removeView.toX(x)
                    val brushY = removeView.toY(y)
                    // The bounds are strict, so a brush point on the edge is ignored: with width
                    // 1000, brushX 0 or 1000 is rejected.
                    if (!(brushX > 0 && brushY > 0 && brushX < width && brushY < height)) {
                        return@execute
                    }

                    // The repair crops come from this mutable copy, so the view's source bitmap is
                    // not the one cropped.
                    val handlingBitmap = source.copy(Bitmap.Config.ARGB_8888, true)
                    val top = removeView.topItem
                    // Before repairing, the current bitmap is recorded: a first item is added when
                    // the view has none, otherwise the top item's background is replaced.
                    if (top == null) {
                        val item = RemoveItemClear(removeView)
                        item.background = removeView.bitmap
                        removeView.addItem(item)
                    } else {
                        top.background = removeView.bitmap
                    }

                    // The fragment gets the brush size divided by 2.5, so a size of 50 passes 20.
                    val maskBitmap = this.fragment.createMaskBitmap(
                        width,
                        height,
                        brushX,
                        brushY,
                        size / 2.5f
                    )
                    if (!maskBitmap.isUseful()) {
                        return@execute
                    }

                    // Repair an enlarged area around the touched region, then paste back only the original region
                    val rectFROI = AIServiceWrap.getROI(maskBitmap)
                    val rectFStretchROI = RectUtil.scale(rectFROI, 2.5f, maskBitmap.width, maskBitmap.height)

                    // The mask and the source are cropped with the same stretched rectangle, so
                    // they line up pixel for pixel for the repair call.
                    val cropRemoveBitmap = BitmapUtil.cropBitmap(maskBitmap, rectFStretchROI)
                    val cropSourceBitmap = BitmapUtil.cropBitmap(handlingBitmap, rectFStretchROI)

                    val repairedBitmap = AIServiceWrap.blemishRemoval(cropSourceBitmap, cropRemoveBitmap)
                    if (!repairedBitmap.isUseful()) {
                        return@execute
                    }

                    val coverBitmap = source.copy(Bitmap.Config.ARGB_8888, true)
                    // fixBitmap is used twice with coverBitmap. First the whole repaired stretch
                    // crop goes in. Then only the original ROI, cut from that result, goes in, so
                    // pixels outside the ROI are not taken from the repair.
                    val fixBitmap = BitmapUtil.fixBitmap(coverBitmap, repairedBitmap, rectFStretchROI)
                    val repairedCropBitmap = BitmapUtil.cropBitmap(fixBitmap, rectFROI)
                    val resultBitmap = BitmapUtil.fixBitmap(coverBitmap, repairedCropBitmap, rectFROI)
                    if (!fixBitmap.isUseful()) {
                        return@execute
                    }

                    // The result becomes a new item on top of the one that holds the pre-repair
                    // bitmap.
                    val item = RemoveItemClear(removeView)
                    item.background = resultBitmap
                    removeView.addItem(item)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

    }
}
