/*
 * Builds the background-replacement editor for ReplaceBgActivity in two phases. First it decodes
 * the incoming image off the main thread and stores it in BitmapCache.outputBitmap. Then, on the
 * edit frame's next global layout, it creates an EditorView, wires up its layer listeners, and
 * stacks a clipboard layer holding the cached bitmap on top of a background layer. The cache is
 * always filled before the listener is registered, because the IO step completes before
 * registration.
 */
package com.sysalor.editor.activity

import android.net.Uri
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceBgActivity.initEditorViewTask() {
    // The analytics event is sent only when fromOtherApp reports that the launch came from another
    // app.
    if (fromOtherApp(this)) {
        analysis(this, R.string.anal_from_other_3)
    }

    // Decoding runs on Dispatchers.IO, and the function suspends until the cache holds the
    // resulting bitmap or null.
    BitmapCache.outputBitmap = withContext(Dispatchers.IO) {
        // With no image uri in the intent this yields null instead of failing.
        val bitmap = ImageMediaStoreUtil.getIntentUri(intent)?.run {
            BitmapUtil.decodeUriAndCorrectDirection(this@initEditorViewTask, this)
        }

        // A resource id passed in the intent takes precedence over the image uri
        val resId = intent.getIntExtra("extra_image_res_id", 0)
        // getIntExtra returns 0 when the extra is absent, so 0 keeps the uri bitmap, which may
        // itself be null.
        if (resId != 0) BitmapUtil.decodeResource(this@initEditorViewTask, resId) else bitmap
    }

    findViewById<FrameLayout>(R.id.fl_edit)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val originImageUri = intent.getParcelableExtra<Uri>("extra_origin_image_uri")

            initSourceImageSize()
            initDefaultBitmap()
            // Without a usable default bitmap the activity closes before any editor view is built.
            if (!defaultBitmap.isUseful()) {
                finish()
                return
            }
            editorView = EditorView(
                this@initEditorViewTask,
                defaultBitmap!!,
                projectPath
            )
            findViewById<FrameLayout>(R.id.fl_edit).addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            editorView?.onLayerCopyListener = ReplaceBgActivityCanAddLayer(this@initEditorViewTask)
            editorView?.enableZoom = false
            editorView?.onLayerSelectListener = { updateSeekBarProgress() }
            editorView?.onLayerAddListener = ReplaceBgActivityEditorLayerListener(this@initEditorViewTask)
            // Only clipboard layers with a known source uri reopen the cutout screen, using
            // request code 9009. Other layer types are ignored.
            editorView?.onLayerEditListener = {
                when (it) {
                    is ClipboardLayer -> {
                        val uri = it.originImageUri
                        if (uri != null) {
                            EditorServiceWrap.startCutoutActivityForResult(
                                this@initEditorViewTask,
                                uri,
                                cutoutOptions = CutoutOptions(saveImageToInternalDirectory = true, externalPublicDirectory = "DCIM/RetouchLeap/Materials/"),
                                requestCode = 9009
                            )
                        }
                    }
                }
            }

            // Because it is added first, the background layer sits at index 0, which is the layer
            // colorTransfer reads below.
            val backgroundLayer = BackgroundLayer(editorView!!, defaultBitmap!!, true).init()
            editorView?.addLayer(backgroundLayer)

            val cutoutBitmap = BitmapCache.outputBitmap
            if (null != cutoutBitmap) {
                // The explicit origin uri extra wins; otherwise the intent's image uri is reused
                // for the layer.
                val uri = originImageUri ?: ImageMediaStoreUtil.getIntentUri(intent)
                val clipboardLayer = ClipboardLayer(
                    editorView!!,
                    cutoutBitmap,
                    uri,
                    true
                ).init().apply {
                    isShowDelete = false
                }
                editorView?.addLayer(clipboardLayer)
                editorView?.layers?.get(0)?.sourceBitmap?.let {
                    colorTransfer(it)
                }
            }
            editorView?.refresh()
            // Unregistering after a full pass stops later layouts from building a second editor.
            findViewById<FrameLayout>(R.id.fl_edit)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    })
}
