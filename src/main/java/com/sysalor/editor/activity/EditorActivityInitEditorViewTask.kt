/*
 * Loads the image from the intent's URI, builds an editor view around it, and wires the view's
 * undo and redo state, watermark tap and layer selection back into the activity. Decoding and
 * scaling run on the IO dispatcher, and the rest runs in the caller's context and touches views
 * directly. An unusable bitmap, or any exception while wiring, finishes the activity.
 */
package com.sysalor.editor.activity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EditorActivityInitEditorViewTask(private val activity: EditorActivity) {
    suspend operator fun invoke() {
        activity.showLoadingView(true)

        // Yields null when the URI cannot be decoded, and finish() is only requested here, so
        // isUseful() still checks the result below.
        val bitmap = withContext(Dispatchers.IO) {
            val bitmap =
                BitmapUtil.decodeUriAndCorrectDirection(activity, activity.intent.data) ?: run {
                    activity.finish()
                    return@withContext null
                }

            // Scaled to the size limit before the editor receives it.
            BitmapUtil.createBitmap(BitmapUtil.scaleToLimit(bitmap))
        }
        // Fixed half-second pause before any view work, while the loading view stays shown.
        delay(500)

        if (bitmap.isUseful()) {
            try {
                BitmapCache.setBitmapCompressFormat(
                    BitmapUtil.getCompressFormatByUri(activity, activity.intent.data))

                activity.homeViewModel.inputImageUri.value = activity.intent.data

                // The !! relies on isUseful() having rejected a null bitmap; if it did not, the
                // throw lands in the catch below.
                activity.editorView = EditorView(activity, bitmap!!)

                activity.findViewById<FrameLayout>(R.id.fl_editor)
                    .addView(activity.editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // A stack of size 1 counts as nothing to undo, so the undo icon is tinted white
                // only from size 2.
                activity.editorView?.undoStackLiveData?.observe(activity, Observer {
                    if (it.size > 1) {
                        activity.findViewById<AppCompatImageView>(R.id.iv_undo).setColorFilter(
                            Color.WHITE
                        )
                    } else {
                        activity.findViewById<AppCompatImageView>(R.id.iv_undo).clearColorFilter()
                    }
                })

                // Redo, by contrast, is tinted as soon as its stack holds one entry.
                activity.editorView?.redoStackLiveData?.observe(activity, Observer {
                    if (it.size > 0) {
                        activity.findViewById<AppCompatImageView>(R.id.iv_redo).setColorFilter(
                            Color.WHITE
                        )
                    } else {
                        activity.findViewById<AppCompatImageView>(R.id.iv_redo).clearColorFilter()
                    }
                })

                activity.editorView?.onWatermarkClickListener = {
                    activity.adShown = true
                    analysis(
                        activity,
                        R.string.anal_com_editor,
                        R.string.anal_com_editor_main,
                        R.string.anal_watermark_click
                    )
                    SubscriptionVipServiceImplWrap.toVipPromotionActivity(
                        activity,
                        10110,
                        1203
                    )
                }
                // A newly added layer is selected at once through the select listener, and a null
                // editor or layer list gives index 0.
                activity.editorView?.onLayerAddListener = {
                    val index = activity.editorView?.layers?.indexOf(it) ?: 0
                    activity.editorView?.onLayerSelectListener?.invoke(index)
                }

                // Panels switch only when the chosen layer's name differs from enterFrom, so
                // picking layer A twice switches only the first time.
                activity.editorView?.onLayerSelectListener = { index ->
                    activity.editorView?.layers?.get(index)?.let { layer: Layer ->
                        if (layer.layerName != activity.enterFrom) {
                            // The mask button is hidden only for index 0, and the seek bar is
                            // hidden on every switch.
                            activity.findViewById<AppCompatImageView>(R.id.iv_mask).visibility =
                                if (index == 0) View.GONE else View.VISIBLE
                            activity.findViewById<GreatSeekBar>(R.id.seek_bar).visibility =
                                View.GONE

                            // Switch the editing panel according to the selected layer's type
                            when (layer.layerType) {
                                Layer.TYPE_STICKER -> {
                                    activity.switchToEditorSticker()
                                }
                                Layer.TYPE_TEXT -> {
                                    activity.switchToEditorText()
                                }
                                Layer.TYPE_BACKGROUND -> {
                                    activity.switchToEditorHome()
                                    activity.addItemToEditor(true)
                                }
                                // Type 0 returns home without adding an item, and a type matching
                                // no branch leaves the panel unchanged.
                                0 -> {
                                    activity.switchToEditorHome()
                                }
                            }
                        }
                        // Updated even when no switch happened, so the next selection compares
                        // against this layer.
                        activity.enterFrom = layer.layerName
                    }
                }
                activity.initFragment()
                activity.initWatermarkLayers(bitmap)
            } catch (e: Throwable) {
                // Removes the partly added editor view and clears the reference before finishing,
                // so no half-built editor stays attached.
                e.printStackTrace()
                activity.findViewById<FrameLayout>(R.id.fl_editor).removeAllViews()
                activity.editorView = null
                activity.finish()
            }
        } else {
            activity.finish()
        }
    }
}
