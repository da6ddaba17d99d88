/*
 * Lets the user replace a photo's background inside an EditorView whose layer at index 0 is
 * treated as the BackgroundLayer, with optional foreground, clipboard and watermark layers above
 * it. Backgrounds picked in the online or local fragments arrive through replaceBg, which resizes
 * the canvas, swaps the bitmaps and runs colour extraction. An adjust mode maps seek bar progress
 * to layer properties in useAdjust, and updateSeekBarProgress does the reverse using
 * viewModel.adjustStatus. Saving goes through a storage permission request and export; VIP results
 * and rewarded-ad broadcasts trigger save directly.
 */
package com.sysalor.editor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.isSelect
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.KeyboardUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.editor.ReplaceBgOptions
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.fragment.bg.LocalBgFragment
import com.sysalor.editor.fragment.bg.OnlineBgFragment
import com.sysalor.editor.fragment.bg.ReplaceBgColorFragment
import com.sysalor.editor.view.blur.util.BlurUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.color.ColorExtractor
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.viewmodel.bg.ReplaceBgViewModel
import kotlinx.android.synthetic.main.e_editor_replace_bg_activity.*
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import com.sysalor.editor.activity.export as exportTask
import com.sysalor.editor.activity.showRewarded as showRewardedTask

/**
 * Acts as the click listener for every toolbar and adjust-tab view registered in initFromIntent,
 * so onClick dispatches on view id.
 */
class ReplaceBgActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Read in initFromIntent; a value of 0 or a missing extra leaves clickPos unchanged.
         */
        const val INTENT_CLICK_POS = "intent_click_pos"

        /**
         * Results for this request code are forwarded to the fragment tagged "f0" instead of being
         * handled here.
         */
        const val REQUEST_MATERIAL_SHOP_GET_BG = 23003

        /**
         * Only written when imageRes is nonzero, so readers see the extra as absent rather than 0.
         */
        const val EXTRA_IMAGE_RES = "extra_image_res_id"

        /**
         * Read in initFromIntent as a Serializable; a missing extra or one of another type yields
         * null.
         */
        const val EXTRA_MATERIAL_REQUEST_DATA = "extra_material_request_data"

        /**
         * Packs the arguments into an Intent that has no target and passes it to the
         * startActivity(activity, intent) overload, which copies its data and extras into an
         * explicit intent for this activity. Null uris are still written as extras.
         */
        fun startActivity(
            activity: Activity,
            uri: Uri? = null,
            originImageUri: Uri? = null,
            imageRes: Int = 0,
            replaceBgOptions: ReplaceBgOptions,
        ) {
            val intent = Intent()
            intent.data = uri
            if (imageRes != 0) {
                intent.putExtra(EXTRA_IMAGE_RES, imageRes)
            }

            intent.putExtra(EXTRA_ORIGIN_IMAGE_URI, originImageUri)
            intent.putExtra(EXTRA_REPLACE_BG_OPTIONS, replaceBgOptions)

            startActivity(
                activity = activity,
                intent = intent
            )
        }

        /**
         * The click position goes into INTENT_CLICK_POS; initFromIntent ignores it when it is 0.
         */
        fun startActivityForResult(activity: Activity, clickPos: Int, requestCode: Int) {
            val intent = Intent(activity, ReplaceBgActivity::class.java)
            intent.putExtra(INTENT_CLICK_POS, clickPos)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        /**
         * Key for the original image uri; it may hold null when the caller passes none.
         */
        const val EXTRA_ORIGIN_IMAGE_URI = "extra_origin_image_uri"

        /**
         * Key for the Serializable ReplaceBgOptions that initFromIntent reads; if it is absent,
         * the default options object stays in use.
         */
        const val EXTRA_REPLACE_BG_OPTIONS = "replace_bg_options"

        /**
         * Copies the data uri and every extra of the given intent into an explicit intent, then
         * applies the fade transition.
         */
        fun startActivity(activity: Activity, intent: Intent) {
            val newIntent = Intent(activity, ReplaceBgActivity::class.java)
            newIntent.data = intent.data
            newIntent.putExtras(intent)
            activity.startActivity(newIntent)
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        /**
         * Sends no extras, so clickPos keeps its default unless replaceBgOptions supplies another
         * value.
         */
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, ReplaceBgActivity::class.java), requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    /**
     * Maps a 0..100-style progress to a layer property according to type, which defaults to
     * viewModel.adjustStatus. At progress 50: type 1 gives tone 0.5, type 2 feather 4, type 3
     * shadowTransX 10, type 4 brightness 1.5 and type 5 blur radius 5. Types 2–4 change nothing
     * unless the selected layer is a ClipboardLayer. Any other type does nothing.
     * updateSeekBarProgress applies the inverse formulas.
     */
    fun useAdjust(type: Int = viewModel.adjustStatus, progress: Float) {
        when (type) {
            1 -> { // 色调
                val p = progress / 100
                editorView?.selectedLayer?.toneValue = p
                editorView?.refresh()
            }
            2 -> { // 边缘
                val p = progress / 12.5f
                val layer = editorView?.selectedLayer as? ClipboardLayer
                // Feather size and refresh run inside a launched coroutine rather than directly in
                // this call.
                launch {
                    layer?.featherSize = p
                    editorView?.refresh()
                }
            }
            3 -> { // 阴影
                val p = progress / 100 * 20
                val layer = editorView?.selectedLayer as? ClipboardLayer
                layer?.shadowTransX = p
                editorView?.refresh()
            }
            4 -> { // 调节
                val p = progress / 100 + 1f
                val layer = editorView?.selectedLayer as? ClipboardLayer
                layer?.brightness = p
                editorView?.refresh()
            }
            // Blur is always recomputed from the background layer's sourceBitmap with the new
            // radius p. The radius is stored even when the layer is blank, so
            // updateSeekBarProgress can show it later.
            5 -> {
                val p = progress / 10
                (editorView?.layers?.get(0) as? BackgroundLayer)?.apply {
                    if (!isBlank) {
                        updateBitmap(BlurUtil.rsBlur(this@ReplaceBgActivity, sourceBitmap, p))
                    }
                    blurRadius = p
                }
                // The foreground is blurred from its own fSourceBitmap with the same radius; when
                // that bitmap is null, the foreground is left as it is.
                val foregroundLayer = editorView?.foregroundLayer
                foregroundLayer?.apply {
                    fSourceBitmap?.let {
                        updateBitmap(BlurUtil.rsBlur(this@ReplaceBgActivity, it, p))
                    }
                }
            }
        }
    }

    /**
     * Computed on first access and then fixed for this instance, giving a cache directory named
     * ReplaceBg_ followed by the current epoch milliseconds.
     */
    internal val projectPath: String by lazy {
        "${EditorLib.getCacheDir().absolutePath}${File.separator}ReplaceBg_${System.currentTimeMillis()}"
    }

    /**
     * Filled from EXTRA_MATERIAL_REQUEST_DATA in initFromIntent.
     */
    var materialRequestData: EditorMaterialJumpData? = null
    /**
     * 换背景参数 不传使用默认
     */
    private var replaceBgOptions = ReplaceBgOptions()

    /**
     * Starts at 10097. A nonzero clickPos from the options replaces it, and then a nonzero
     * INTENT_CLICK_POS replaces that, so the intent extra wins. getRpBgMaterialClickPos and
     * getRpBgWatermarkSubVipClickPos remap it.
     */
    var clickPos = 10097

    /**
     * Set from the chosen background's data in replaceBg.
     */
    internal var pic: String = ""

    /**
     * Set from the chosen background's themeId in replaceBg.
     */
    internal var themeId: String = ""

    // 奖励广告
    private var adReceiver: AdBroadcastReceiver? = null

    /**
     * 是否还可以添加图层
     */
    internal fun canAddLayer(): Boolean {
        // A null or empty layer list gives null here, which is treated the same as having no
        // watermark.
        val containsWatermark: Boolean? = editorView?.layers?.takeIf { it.isNotEmpty() }?.any { it is WatermarkLayer }
        val layerSize = editorView?.layers?.size ?: 0
        // Below API 29 the limit is 5 layers, or 6 when one is a watermark; from API 29 it is 9,
        // or 10. For example, on API 28 with a watermark and 6 layers this returns false.
        if (Build.VERSION.SDK_INT < 29) {
            if (layerSize >= if (containsWatermark == true) 6 else 5) {
                return false
            }
        } else {
            if (layerSize >= if (containsWatermark == true) 10 else 9) {
                return false
            }
        }
        return true
    }

    /**
     * 是否忽略修改
     */
    internal var ignoreBgLayers = true

    /**
     * 是否进入调节
     */
    internal var isAdjust = false

    /**
     * 是否已经看过广告
     */
    internal var hasRewarded = false

    /**
     * Copied from data.isVipMaterial on every replaceBg call.
     */
    private var vipMaterial = false

    /**
     * Recycled and cleared in onDestroy.
     */
    internal var tempBitmap: Bitmap? = null

    /**
     * Holds [width, height] as set by initSourceImageSize; initDefaultBitmap falls back to 1000
     * for each when it is null.
     */
    var sourceImageSize: IntArray? = null

    /**
     * Recycled in onDestroy.
     */
    internal var defaultBitmap: Bitmap? = null

    /**
     * Handed back to the editor through updateFgBitmap when adjust mode is exited without
     * confirming; recycled in onDestroy.
     */
    internal var copyFgBitmap: Bitmap? = null

    /**
     * Every access is null-safe, so calls made while it is null do nothing.
     */
    internal var editorView: EditorView? = null

    /**
     * Runs once from onCreate inside a try block, and any throwable leads to exceptionExit. It
     * reads the options and extras first, then wires the fragments, starts editor setup, attaches
     * seek bar and click listeners, adds the colour fragment, loads the banner and registers the
     * ad receiver.
     */
    private fun initFromIntent() {
        (intent.getSerializableExtra(EXTRA_REPLACE_BG_OPTIONS) as? ReplaceBgOptions)?.run {
            replaceBgOptions = this
            // Inside run, the bare clickPos is the options object's field; only a nonzero value
            // replaces the activity's own.
            if (clickPos != 0) {
                this@ReplaceBgActivity.clickPos = clickPos
            }
        }
        materialRequestData = intent.getSerializableExtra(EXTRA_MATERIAL_REQUEST_DATA) as? EditorMaterialJumpData
        // Applied after the options, so a nonzero extra overrides the value taken from them.
        intent.getIntExtra(INTENT_CLICK_POS, 0)
            .takeIf { it != 0 }
            ?.let {
                clickPos = it
            }

        analysis(R.string.anal_rp_bg, R.string.anal_edit_photo_page_start)

        // The view model receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        // 在线背景
        val frag = supportFragmentManager.findFragmentById(R.id.frag_online) as? OnlineBgFragment
        // Backgrounds chosen in the online fragment go to replaceBg, and its palette callbacks
        // show or hide the colour picker container.
        frag?.let {
            it.setReplaceBackgroundListener { data ->
                replaceBg(data)
            }
            it.onColorPaletteOpen = {
                fl_text_color_picker.visibility = View.VISIBLE
            }
            it.onColorPaletteClose = {
                fl_text_color_picker.visibility = View.GONE
            }
        }

        (supportFragmentManager.findFragmentByTag("f0") as? LocalBgFragment)?.setReplaceBackgroundListener { replaceBg(it) }

        // Editor setup runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // first.
        lifecycleScope.launch {
            initEditorViewTask()
        }

        // Starts the main bar at 1.
        seek_bar.setProgress(1F)
        // Only user-driven changes made while isAdjust is true reach useAdjust, which uses the
        // current viewModel.adjustStatus.
        seek_bar.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (isAdjust) {
                        useAdjust(progress = progress.toFloat())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }

        })

        // This bar is visible only in type 3 (shadow) mode and feeds useAdjust in the same way as
        // seek_bar.
        seek_bar_adjust_1.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (isAdjust) {
                        useAdjust(progress = progress.toFloat())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {

            }

        })

        // Fuse, which is mode 1, starts highlighted.
        cl_fuse.isSelected = true
        iv_back.setOnClickListener(this)
        iv_confirm.setOnClickListener(this)
        iv_tutorial.setOnClickListener(this)
        cl_fuse.setOnClickListener(this)
        cl_edge.setOnClickListener(this)
        cl_shadow.setOnClickListener(this)
        cl_brightness.setOnClickListener(this)
        cl_blur.setOnClickListener(this)
        iv_enter_adjust.setOnClickListener(this)
        iv_exit_adjust.setOnClickListener(this)
        iv_add_bg.setOnClickListener(this)

        // The colour fragment goes into fl_text_color_picker, the container the online fragment's
        // palette callbacks toggle.
        supportFragmentManager.commit {
            add(R.id.fl_text_color_picker, colorFragment)
        }
        // Keyboard visibility changes are passed to ReplaceBgActivityInitColorFragmentListener.
        keyboardUtil.addOnSoftKeyBoardVisibleListener(this, ReplaceBgActivityInitColorFragmentListener(this))

        loadBannerAd(ll_ad_content)

        // Listens for the "replaceBgShareAd" broadcast; a reward calls save(). The receiver is
        // unregistered in onDestroy.
        adReceiver = AdBroadcastReceiver.register(this, "replaceBgShareAd")
        adReceiver?.configureListener {
            onAdRewarded {
                save()
            }
        }

        launch {
        }
    }

    /**
     * Extracts colours from the given bitmap and hands the result to
     * ReplaceBgActivityColorTransfer; replaceBg calls it with each new background.
     */
    internal fun colorTransfer(bitmap: Bitmap) {
        colorExtractor.extract(bitmap, ReplaceBgActivityColorTransfer(this))
    }

    /**
     * Runs the top-level export function, imported as exportTask to avoid a clash with this
     * private method's name, in a coroutine.
     */
    private fun export() {
        launch {
            exportTask()
        }
    }

    /**
     * Runs the imported showRewardedTask in a coroutine, using the same aliasing as export.
     */
    private fun showRewarded() {
        launch {
            showRewardedTask()
        }
    }

    // 素材页的来源位置
    internal fun getRpBgMaterialClickPos(): Int = when (clickPos) {
        // 10097 and 10098 are remapped and every other position passes through unchanged; for
        // example, the default 10097 reports 10093.
        10097 -> 10093
        10098 -> 10099
        else -> clickPos
    }

    // 去水印订阅页的来源位置
    internal fun getRpBgWatermarkSubVipClickPos(): Int = when (clickPos) {
        // Same pattern as the material mapping: 10097 gives 10114, 10098 gives 10116, and anything
        // else is returned as is.
        10097 -> 10114
        10098 -> 10116
        else -> clickPos
    }

    /**
     * Uses the material click position; a result for request code 23001 is handled in
     * onActivityResult.
     */
    internal fun toVip(requestCode: Int) {
        SubscriptionVipServiceImplWrap.toVipPromotionActivity(this, getRpBgMaterialClickPos(), requestCode)
    }

    /**
     * Builds a canvas sized from sourceImageSize, or 1000 by 1000 when it is unset, so
     * initSourceImageSize must run first for the real size. defaultBitmap ends up holding the
     * scaled result.
     */
    internal fun initDefaultBitmap() {
        val width = sourceImageSize?.get(0) ?: 1000
        val height = sourceImageSize?.get(1) ?: 1000
        val bitmap = EditorUtil.createCanvasBitmap(this, width, height)
        defaultBitmap = bitmap
        defaultBitmap = BitmapUtil.scaleToLimit(bitmap)
    }

    internal fun initSourceImageSize() {
        // Only a null fl_edit triggers the 1000 fallback; a view that has not been laid out yet
        // reports 0, and that 0 is stored.
        sourceImageSize = intArrayOf(fl_edit?.width ?: 1000, fl_edit?.height ?: 1000)
    }

    internal fun replaceBg(data: ReplaceBgData) {
        // Every background change clears hasRewarded and sets ignoreBgLayers to false, and records
        // the VIP flag, theme and picture of the chosen item.
        hasRewarded = false
        vipMaterial = data.isVipMaterial
        data.adLockType
        themeId = data.themeId
        ignoreBgLayers = false
        pic = data.pic
        Timber.d("Vip素材：$vipMaterial")
        // The canvas is resized to the background bitmap before either branch, so both paths work
        // at the new size.
        editorView?.updateCanvasSize(data.bgBitmap.width, data.bgBitmap.height)
        // When the foreground passes isUseful, both bitmaps go to update3DBitmap. Otherwise only
        // layer 0's source is replaced and any foreground is removed.
        if (BitmapUtil.isUseful(data.fgBitmap)) {
            editorView?.update3DBitmap(data.bgBitmap, data.fgBitmap!!)
        } else {
            (editorView?.layers?.get(0) as? BackgroundLayer)?.updateSourceBitmap(data.bgBitmap)
            editorView?.removeForeground()
        }
        colorTransfer(data.bgBitmap)
    }

    /**
     * Swaps the bottom bar for the adjust panel and sets isAdjust, which lets the seek bar
     * listeners reach useAdjust.
     */
    internal fun showAdjustStatus() {
        analysis(R.string.anal_rp_bg, R.string.anal_adjust_2)
        cl_bottom_bar.visibility = View.GONE
        cl_adjust.visibility = View.VISIBLE
        iv_back.visibility = View.GONE
        iv_exit_adjust.visibility = View.VISIBLE
        iv_enter_adjust.visibility = View.INVISIBLE
        iv_add_bg.visibility = View.GONE
        iv_confirm.setImageResource(R.drawable.e_ic_white_confirm)
        isAdjust = true
    }

    /**
     * 去除水印
     */
    internal fun removeWatermark() {
        // Removes only the first WatermarkLayer found; does nothing if there is none. Called from
        // onResume and after a VIP purchase result.
        val layer = editorView?.layers?.find { it is WatermarkLayer }

        if (layer != null) {
            editorView?.removeLayer(layer)
            editorView?.refresh()
        }
    }

    private fun deselectAdjustViews() {
        // Clears the highlight on all five adjust tabs so selectAdjustMode can mark just one.
        isSelect(false, cl_fuse, cl_edge, cl_shadow, cl_brightness, cl_blur)
    }

    /**
     * Inverse of useAdjust for the current mode. For example, feather 4 gives 50, shadowTransX 10
     * gives 50 on seek_bar_adjust_1, brightness 1.5 gives 50 and blur radius 5 gives 50. Tone uses
     * 0 when no layer is selected. Modes 2–4 leave the bar untouched unless the selected layer is
     * a ClipboardLayer.
     */
    internal fun updateSeekBarProgress() {
        when (viewModel.adjustStatus) {
            1 -> {
                seek_bar.setProgress((editorView?.selectedLayer?.toneValue ?: 0F) * 100)
            }
            2 -> {
                val layer = editorView?.selectedLayer
                when (layer) {
                    is ClipboardLayer -> {
                        val progress = layer.featherSize * 12.5f
                        seek_bar.setProgress(progress)
                    }
                }
            }
            3 -> {
                val layer = editorView?.selectedLayer
                when (layer) {
                    is ClipboardLayer -> {
                        val progress = layer.shadowTransX / 20 * 100
                        seek_bar_adjust_1.setProgress(progress)
                    }
                }
            }
            4 -> {
                val layer = editorView?.selectedLayer
                when (layer) {
                    is ClipboardLayer -> {
                        val progress = (layer.brightness - 1f) * 100
                        seek_bar.setProgress(progress)
                    }
                }
            }
            5 -> {
                val layer = editorView?.layers?.get(0)
                when (layer) {
                    is BackgroundLayer -> {
                        val progress = layer.blurRadius * 10f
                        seek_bar.setProgress(progress)
                    }
                }
            }
        }
    }

    /**
     * 显示不同底部bar
     */
    private fun showBottomBar() {
        // Resets to mode 1 and restores the normal toolbar. Clearing isAdjust stops seek bar moves
        // from changing layers.
        selectAdjustMode(1)
        updateSeekBarProgress()
        cl_bottom_bar.visibility = View.VISIBLE
        cl_adjust.visibility = View.GONE
        iv_exit_adjust.visibility = View.GONE
        iv_back.visibility = View.VISIBLE
        iv_enter_adjust.visibility = View.VISIBLE
        seek_bar.visibility = View.VISIBLE
        seek_bar_adjust_1.visibility = View.INVISIBLE
        isAdjust = false
        iv_confirm.setImageResource(R.drawable.e_ic_white_save)
    }

    /**
     * The mode is stored before updateSeekBarProgress so the bar shows the new mode's value. Type
     * 3 shows seek_bar_adjust_1 and the other types show seek_bar. An unknown type is stored but
     * changes no views.
     */
    private fun selectAdjustMode(type: Int) {
        viewModel.adjustStatus = type
        updateSeekBarProgress()
        when (type) {
            1 -> {
                deselectAdjustViews()
                cl_fuse.isSelected = true
                seek_bar_adjust_1.visibility = View.GONE
                seek_bar.visibility = View.VISIBLE
            }
            2 -> {
                deselectAdjustViews()
                cl_edge.isSelected = true
                seek_bar_adjust_1.visibility = View.GONE
                seek_bar.visibility = View.VISIBLE
            }
            3 -> {
                deselectAdjustViews()
                cl_shadow.isSelected = true
                seek_bar_adjust_1.visibility = View.VISIBLE
                seek_bar.visibility = View.GONE
            }
            4 -> {
                deselectAdjustViews()
                cl_brightness.isSelected = true
                seek_bar_adjust_1.visibility = View.GONE
                seek_bar.visibility = View.VISIBLE
            }
            5 -> {
                deselectAdjustViews()
                cl_blur.isSelected = true
                seek_bar_adjust_1.visibility = View.GONE
                seek_bar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any throwable shows the memory-low toast and releases the editor. Only a
     * non-OutOfMemoryError also finishes the activity, and a failure during this handling finishes
     * it as well.
     */
    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.shortCenter(R.string.e_memory_low)
            if (e is OutOfMemoryError) {
                editorView?.release()
            } else {
                editorView?.release()
                finish()
            }
        } catch (e1: Throwable) {
            finish()
        }
    }

    /**
     * Results other than RESULT_OK are ignored. 9009 replaces a clipboard bitmap and 23002 adds a
     * clipboard layer, both only when a data uri is present. 23001 removes the watermark and saves
     * for VIP users. 23005 saves for VIP users and otherwise shows a rewarded ad.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                9009 -> {
                    if (data != null && data.data != null) {
                        launch {
                            replaceClipboardBitmapFromResult(data)
                        }
                    }
                }
                23001 -> {
                    // vip购买
                    if (BaseContext.instance.isVip()) {
                        removeWatermark()
                        save()
                    }
                }
                23002 -> {
                    if (data != null && data.data != null) {
                        launch {
                            addClipboardLayerFromResult(data)
                        }
                    }
                }
                REQUEST_MATERIAL_SHOP_GET_BG -> {
                    val currentFragment = supportFragmentManager.findFragmentByTag("f0")
                    currentFragment?.onActivityResult(requestCode, resultCode, data)
                }
                23005 -> {
                    // 广告
                    if (BaseContext.instance.isVip()) {
                        save()
                    } else {
                        showRewarded()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // While the adjust panel is visible, Back behaves like the exit-adjust button.
        if (cl_adjust.visibility == View.VISIBLE) {
            iv_exit_adjust.performClick()
        } else {
            // With showExitDialog set, leaving requires confirming the dialog, and confirming goes
            // through showInterstitialAndBackPressed; cancelling does nothing.
            if (replaceBgOptions.showExitDialog) {
                JumpServiceImplWrap.showExitDialog(supportFragmentManager, getString(R.string.exit_tips), false, {
                    analysis(R.string.anal_rp_bg, R.string.anal_edit_photo_exit_click)
                    showInterstitialAndBackPressed()
                }, {
                })
            } else {
                analysis(R.string.anal_rp_bg, R.string.anal_edit_photo_exit_click)
                super.onBackPressed()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }

            R.id.iv_add_bg -> {
                // When the layer limit is reached, only a memory-low toast is shown; otherwise the
                // picker opens with request code 23002.
                if (canAddLayer()) {
                    analysis(R.string.anal_rp_bg, R.string.anal_edit_photo, R.string.anal_add, R.string.anal_click)
                    GalleryServiceWrap.startMaterialImageSingleSelectActivity(this, 10130, true, 23002)
                } else {
                    ToastUtil.shortCenter(getString(R.string.e_memory_low))
                }
            }
            R.id.iv_confirm -> {
                // In adjust mode, confirm keeps the adjustments: it restores the copy and delete
                // handles, unlocks the editor and returns to the bottom bar. Outside adjust mode
                // it asks for write storage permission and exports only if granted.
                if (cl_adjust.isVisible) {
                    analysis(R.string.anal_rp_bg, R.string.anal_adjust_4)

                    editorView?.apply {
                        selectedLayer?.isShowCopy = true
                        selectedLayer?.isShowDelete = true
                        isLocked = false
                        refresh()
                    }

                    showBottomBar()

                    iv_add_bg.isVisible = true
                } else {
                    analysis(R.string.anal_rp_bg, R.string.anal_edit_photo_save_click)
                    PermissionServiceWrap.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                        export()
                    }, {

                    })
                }
            }
            R.id.iv_tutorial -> {
                TutorialServiceWrap.showTutorial(supportFragmentManager, "TutorialsReplaceBG")
            }
            R.id.cl_fuse -> {
                selectAdjustMode(1)
            }
            R.id.cl_edge -> {
                selectAdjustMode(2)
            }
            R.id.cl_shadow -> {
                selectAdjustMode(3)
            }
            R.id.cl_brightness -> {
                selectAdjustMode(4)
            }
            R.id.cl_blur -> {
                selectAdjustMode(5)
            }
            R.id.iv_enter_adjust -> {
                // Shows the loading view, then runs runAdjustLoading in a coroutine.
                view_loading?.let {
                    it.isVisible = true
                }

                launch {
                    runAdjustLoading()
                }
            }
            R.id.iv_exit_adjust -> {
                // When undo returns -1, the loading view is shown and this click is repeated after
                // 1000 ms, until undo returns another value. Then the foreground is reset from
                // copyFgBitmap, everything is deselected and the bottom bar returns.
                if (editorView?.undo() == -1) {
                    view_loading?.visibility = View.VISIBLE
                    iv_exit_adjust?.postDelayed({
                        iv_exit_adjust?.performClick()
                    }, 1000)
                } else {
                    analysis(R.string.anal_rp_bg, R.string.anal_adjust_3)

                    view_loading?.visibility = View.GONE

                    editorView?.isLocked = false
                    editorView?.selectedLayer?.isShowCopy = true
                    editorView?.selectedLayer?.isShowDelete = true
                    editorView?.updateFgBitmap(copyFgBitmap)
                    editorView?.unSelectAll()

                    showBottomBar()
                    // Overrides the visibility that showBottomBar just set for the seek bars and
                    // the enter-adjust button.
                    seek_bar.visibility = View.INVISIBLE
                    seek_bar_adjust_1.visibility = View.INVISIBLE
                    iv_enter_adjust.visibility = View.INVISIBLE
                    iv_add_bg.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initFromIntent, because that method accesses the synthetic
        // view references.
        setContentView(R.layout.e_editor_replace_bg_activity)

        try {
            initFromIntent()
        } catch (e: Throwable) {
            exceptionExit()
        }
    }

    override fun onDestroy() {
        // Bitmaps are recycled and the editor project cleared and released before super.onDestroy.
        tempBitmap?.recycle()
        tempBitmap = null
        defaultBitmap?.recycle()
        copyFgBitmap?.recycle()

        editorView?.clearProject()
        editorView?.release()

        // Unregisters the ad receiver and drops the reference, so it runs at most once.
        adReceiver?.apply {
            unregisterReceiver(this)
            adReceiver = null
        }

        ThreadPoolUtil.execute(Runnable {
        })

        super.onDestroy()
    }

    override fun onLowMemory() {
        // Shows the memory-low toast and releases the editor's resources.
        super.onLowMemory()
        ToastUtil.longCenter(R.string.e_memory_low)
        editorView?.release()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the watermark and banner are removed as soon as the user is
        // VIP.
        if (BaseContext.instance.isVip()) {
            removeWatermark()
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    /**
     * Runs saveWithLoading in a coroutine; called from the rewarded-ad listener and from VIP
     * results.
     */
    fun save() {
        launch {
            saveWithLoading()
        }
    }

    fun updateLocalFragment() {
        // Resets the LocalBgFragment tagged "f0" if present; does nothing otherwise.
        val fragment = supportFragmentManager.findFragmentByTag("f0")
        if (fragment != null && fragment is LocalBgFragment) {
            Timber.tag("换背景").d("重置本地列表")
            fragment.reset()
        }
    }

    internal val rewardedTipsLauncher = AdServiceWrap.rewardedVideoTipsLauncher(this)
    /**
     * Scoped to this activity and holds adjustStatus, the current adjust mode that useAdjust and
     * updateSeekBarProgress read.
     */
    internal val viewModel by viewModels<ReplaceBgViewModel>()
    internal var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)
    /**
     * Created on first use, which is when initFromIntent registers the keyboard listener.
     */
    internal val keyboardUtil by lazy { KeyboardUtil() }
    /**
     * Built by ReplaceBgActivityColorFragmentFactory on first access, when initFromIntent adds it
     * to fl_text_color_picker.
     */
    internal val colorFragment by lazy(ReplaceBgActivityColorFragmentFactory(this))
    /**
     * Used only by colorTransfer.
     */
    private val colorExtractor = ColorExtractor()

}
