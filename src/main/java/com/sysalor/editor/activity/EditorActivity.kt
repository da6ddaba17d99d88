/*
 * Hosts the photo editor screen: it wires the top bar, the EditorView, ads and tool fragments, and
 * routes edits into the editor's layer and undo stack. Image changes arrive through the
 * FragmentSwitchInterface overrides and the picker results, which replace the BackgroundLayer
 * bitmap at layers[0] and then record a step. The currentFragment field holds the open tool and
 * decides where a back press goes, and mask show/hide stores and restores it through
 * previousFragment. For non-VIP users a WatermarkLayer is kept on the canvas. Exporting then goes
 * through a subscription screen and a rewarded ad, whose close broadcast invokes the pending
 * onWatermarkAdResult callback.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.ad.listener.SimpleAdListener
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.MemoryUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.showRemoveWatermarkAd
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.ColorPickerFragment
import com.sysalor.editor.fragment.EditorHomeFragment
import com.sysalor.editor.fragment.EditorMaskFragment
import com.sysalor.editor.fragment.EditorStickerFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.service.fragment.FragmentSwitchInterface
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.viewmodel.MainEditorViewModel
import kotlinx.android.synthetic.main.e_activity_editor.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class EditorActivity : BaseActivity(), FragmentSwitchInterface {

    companion object {
        /**
         * The request codes only pick a branch in onActivityResult, and results other than
         * RESULT_OK are ignored.
         */
        const val REQUEST_SUB_VIP = 1200
        const val REQUEST_ADD_STICKER = 1201
        const val REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP = 1202
        const val REQUEST_MAIN_CLICK_WATERMARK_SUB_VIP = 1203
        const val KEY_EDITOR_SORT_HINT = "key_editor_sort_hint"
        const val EXTRA_SHOW_AD = "extra_show_ad"
        const val MATERIAL_JUMP_DATA = "MATERIAL_DATA"

        /**
         * Passes the image as intent.data rather than as an extra.
         */
        fun startActivity(context: Context, imageUri: Uri) {
            val intent = Intent(context, EditorActivity::class.java)
            intent.data = imageUri
            context.startActivity(intent)
        }

        /**
         * Same as the one-argument launcher, but the material data also rides under
         * MATERIAL_JUMP_DATA, so it must stay Parcelable or Serializable to fit putExtra.
         */
        fun startActivity(context: Context, imageUri: Uri, editorMaterialJumpData: EditorMaterialJumpData) {
            val intent = Intent(context, EditorActivity::class.java)
            intent.data = imageUri
            intent.putExtra(MATERIAL_JUMP_DATA, editorMaterialJumpData)
            context.startActivity(intent)
        }
    }

    internal val homeViewModel: MainEditorViewModel by viewModels()

    var editorView: EditorView? = null

    var colorPickerFragment: ColorPickerFragment? = null
    private var maskFragment: EditorMaskFragment? = null
    private var stickerFragment: EditorStickerFragment? = null
    private var textFragment: EditorTextFragment? = null

    //fragment - 当前显示的子fragment
    private var currentFragment: BaseFragment? = null

    /**
     * Recycled and cleared in onDestroy, so a bitmap stored here must not be used elsewhere once
     * the activity is destroyed.
     */
    internal var cachedBitmap: Bitmap? = null

    /**
     * Nullable so onDestroy can drop it after cancelling the pending sort-hint hide, and later
     * posts then become no-ops.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())

    private fun initTopView() {
        iv_vip.visibility = View.GONE
        iv_vip.setOnClickListener {
            SubscriptionVipServiceImplWrap.toVipActivity(this@EditorActivity, 10048, REQUEST_SUB_VIP)
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        iv_undo.setOnClickListener {
            // Any result other than -1, including null when there is no editor, hides the loading
            // overlay. A -1 re-clicks the button every 1000 ms until the editor accepts the undo.
            when (editorView?.undo()) {
                -1 -> {
                    cl_loading.visibility = View.VISIBLE
                    // The editor is still busy, so try again a little later
                    it?.postDelayed({
                        it.performClick()
                    }, 1000)
                }
                else -> {
                    cl_loading.visibility = View.GONE
                }
            }
        }
        iv_redo.setOnClickListener {
            when (editorView?.redo()) {
                -1 -> {
                    cl_loading.visibility = View.VISIBLE
                    it?.postDelayed({
                        it.performClick()
                    }, 1000)
                }
                else -> {
                    cl_loading.visibility = View.GONE
                }
            }
        }
        iv_export.setOnClickListener {
            // Taps on the same view id within 600 ms are dropped, so one export cannot start two
            // saves.
            if (ClickUtil.isFastDoubleClick(it.id, 600)) return@setOnClickListener
            analysis(this@EditorActivity,
                R.string.anal_com_editor, R.string.anal_edit_picture, R.string.anal_save_click)
            // VIP users save right away, and everyone else goes through export(), which may detour
            // to the subscription screen first.
            if (BaseContext.instance.isVip()) {
                save()
            } else {
                export()
            }
        }
    }

    private fun initEditorView() {
        launch { EditorActivityInitEditorViewTask(this@EditorActivity)() }
    }

    private fun initAd() {
        launch {
            AdManager.getInstance().preloadAd("back_home")
            AdManager.getInstance().preloadAd("share_ad_Interstitial")
        }
        loadBannerAd(ll_ad_content)
        // The receiver for the "watermark" key is what completes the watermark flow. Its close
        // event calls onWatermarkAdResult(true), so the callback must be set in onActivityResult
        // before the ad is shown.
        watermarkAdReceiver = AdBroadcastReceiver.register(this, "watermark")
        watermarkAdReceiver?.configureListener {
            onAdShow {
                adShown = true
            }

            onAdClose {
                onWatermarkAdResult?.invoke(true)
            }
        }
        shareAdReceiver = AdBroadcastReceiver.register(this, "share_ad_Interstitial")
        shareAdReceiver?.configureListener {
        }
    }

    /**
     * Only the color picker and mask fragments are attached here. The sticker and text fragments
     * are just created and are placed into fl_container later by the switch methods, which return
     * early until this has run.
     */
    internal fun initFragment() {
        colorPickerFragment = ColorPickerFragment()
        maskFragment = EditorMaskFragment()
        stickerFragment = EditorStickerFragment()
        textFragment = EditorTextFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_color_picker, colorPickerFragment!!)
            .commit()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_mask, maskFragment!!)
            .commit()
    }

    internal fun initWatermark(bitmap: Bitmap) {
        launch {
            // Skipping when a watermark layer already exists stops repeated calls from stacking
            // several watermarks.
            if (BaseContext.instance.isVip() || hasWatermarkLayer()) return@launch
            editorView?.apply {
                val watermarkLayer = WatermarkLayer(this, bitmap)
                watermarkLayer.init()
                addLayer(watermarkLayer)
                refresh()
            }
        }
    }

    internal fun hasWatermarkLayer(): Boolean {
        return editorView?.layers?.any { it is WatermarkLayer } == true
    }

    /**
     * Hides the main tool row, shows the sticker tool, makes it the back-press target, and records
     * the current layers as an undo step with the callback flag set.
     */
    internal fun switchToEditorSticker() {
        val fragment: BaseFragment = stickerFragment ?: return
        fl_editor_tools?.isVisible = false
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment)
            .commit()
        currentFragment = fragment
        fragment.refresh()
        hideColorPicker()
        editorView?.apply {
            addStepItem(layers, true)
        }
    }

    internal fun switchToEditorText() {
        val fragment: BaseFragment = textFragment ?: return
        fl_editor_tools?.isVisible = false
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_container, fragment)
            .commit()
        currentFragment = fragment
        fragment.refresh()
        hideColorPicker()
        editorView?.apply {
            addStepItem(layers, true)
        }
    }

    /**
     * Releases the editor's resources and refreshes VIP info, keeping the subscription in
     * compositeDisposable so it can be disposed with the activity. Any throwable along the way
     * finishes the screen.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        try {
            editorView?.release()
            val disposable = SubscriptionVipServiceImplWrap.updateVipInfo()
            compositeDisposable?.add(disposable)
        } catch (e: Throwable) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_editor)
        analysis(this,
            R.string.anal_com_editor, R.string.anal_com_editor_main, R.string.anal_page_start)
        try {
            initTopView()
            initEditorView()
            initAd()
        } catch (e: Throwable) {
            fl_editor.removeAllViews()
            editorView = null
            exceptionExit()
        }

        // A "back_home" interstitial is shown only when the caller asked for it and one was
        // preloaded, and a null from takeAd skips it.
        if (intent.getBooleanExtra(EXTRA_SHOW_AD, false)) {
            AdManager.getInstance().takeAd("back_home")?.let {
                AdLoad.showInterstitialAd(
                    null, it, SimpleAdListener()
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The sort hint is only shown the first three times
        val sortInt = SPUtil.getSP(KEY_EDITOR_SORT_HINT, 1)
        tv_sort_hint?.isVisible = sortInt <= 3
        SPUtil.setSP(KEY_EDITOR_SORT_HINT, sortInt + 1)
        // The hint hides itself after 5000 ms, and onDestroy clears this post through the handler.
        if (tv_sort_hint?.isVisible == true) {
            handler?.postDelayed({
                tv_sort_hint.visibility = View.GONE
            }, 5000)
        }
    }

    /**
     * Set to true by the watermark receiver when its ad is shown.
     */
    internal var adShown = false
    private var onWatermarkAdResult: ((Boolean) -> Unit)? = null

    /**
     * Runs again after returning from the subscription screen, so a new VIP loses the banner, the
     * watermark and the VIP icon without leaving the editor.
     */
    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            ll_ad_content.removeAllViews()
            ll_ad_content.visibility = View.GONE
            removeWatermarkLayer()
            iv_vip?.isVisible = false
        }
    }

    fun removeWatermarkLayer() {
        var watermarkLayer: Layer? = null
        // return@forEach only ends the current lambda call, so the scan goes on, and with several
        // watermark layers the last one found is the one removed.
        editorView?.layers?.forEach {
            if (it is WatermarkLayer) {
                watermarkLayer = it
                return@forEach
            }
        }
        watermarkLayer?.apply {
            editorView?.removeLayer(this)
            editorView?.refresh()
        }
    }

    private var shareAdReceiver: AdBroadcastReceiver? = null
    private var watermarkAdReceiver: AdBroadcastReceiver? = null
    private var previousFragment: BaseFragment? = null
    var colorPickerShowing = false
    internal var enterFrom = ""

    /**
     * A visible "stickerDialog" is closed first. Otherwise the open tool fragment handles the back
     * press, and with no tool open, or if its handler throws, the exit dialog appears.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("stickerDialog")
        if (fragment != null) {
            val dialogFragment = fragment as DialogFragment
            if (dialogFragment.isVisible) {
                dialogFragment.dismiss()
                return
            }
        }
        try {
            if (currentFragment != null) {
                currentFragment?.onBackPressed()
            } else {
                showExitDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showExitDialog()
        }
    }

    /**
     * The cast means only BaseFragment subclasses may be passed, and the fragment is tagged with
     * its class's simple name. commitAllowingStateLoss lets the swap run even after the activity
     * state has been saved.
     */
    override fun replaceFragment(fragment: Fragment) {
        currentFragment = fragment as BaseFragment
        fl_child_fun.visibility = View.VISIBLE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_child_fun, fragment, currentFragment!!.javaClass.simpleName)
        transaction.commitAllowingStateLoss()
    }


    /**
     * switchToEditorHome clears currentFragment first. The child container is hidden only when it
     * is still visible and the back stack is empty, and every other case shows the exit dialog.
     */
    override fun hideFragment() {
        switchToEditorHome()
        if (supportFragmentManager.backStackEntryCount < 1) {
            if (fl_child_fun.visibility != View.GONE) {
                Timber.d("hideFragment : 2")
                fl_child_fun.visibility = View.GONE
                fl_child_fun.removeAllViews()
                return
            }
        }
        Timber.d("hideFragment : 1")
        showExitDialog()
    }

    /**
     * Each addStepItem overload assumes layers[0] is a BackgroundLayer, and the cast throws
     * otherwise. This one swaps the source image, resets the adjustments and records a step with
     * the callback flag off. It then resizes the canvas to the new bitmap, for example 1080×1920,
     * and re-centers it.
     */
    override fun addStepItem(bitmap: Bitmap) {
        editorView?.apply {
            (layers[0] as BackgroundLayer).apply {
                updateSourceBitmap(bitmap)
                adjustParams.set(AdjustParams())
            }
            addStepItem(layers, false)
            updateCanvasSize(bitmap.width, bitmap.height)
            fitCenter()
        }
    }


    /**
     * Replaces the displayed bitmap rather than the source, copies the caller's adjustments in and
     * records the step with the callback flag on.
     */
    override fun addStepItem(bitmap: Bitmap, adjustParams: AdjustParams) {
        editorView?.apply {
            (layers[0] as BackgroundLayer).apply {
                updateBitmap(bitmap)
                this.adjustParams.set(adjustParams)
            }
            addStepItem(layers, true)
        }
    }

    /**
     * Like the overload above, but it sets the source bitmap and lets the caller choose the
     * callback flag.
     */
    override fun addStepItem(sourceBitmap: Bitmap, adjustParams: AdjustParams, serviceCallback: Boolean) {
        editorView?.apply {
            (layers[0] as BackgroundLayer).apply {
                updateSourceBitmap(sourceBitmap)
                this.adjustParams.set(adjustParams)
            }
            addStepItem(layers, serviceCallback)
        }
    }

    /**
     * Clears the selection (argument 0) before taking the undo snapshot.
     */
    fun addItemToEditor(serviceCallback: Boolean) {
        editorView?.apply {
            unSelectAll(0)
            addStepItem(layers, serviceCallback)
        }
    }

    /**
     * Decoding runs on the IO dispatcher, and the layer update resumes on the coroutine's original
     * context. The step is recorded through addItemToEditor with the callback flag off.
     */
    override fun addStepItem(imageUri: Uri) {
        launch {
            val bitmap = withContext(Dispatchers.IO) {
                BitmapUtil.getDecodeBitmap(this@EditorActivity, imageUri)
            }
            editorView?.apply {
                (layers[0] as BackgroundLayer).apply {
                    updateSourceBitmap(bitmap)
                    adjustParams.set(AdjustParams())
                }
            }
            addItemToEditor(false)
        }
    }

    /**
     * The color may be null, and it is passed as-is to the picker's adapter selection.
     * colorPickerShowing mirrors fl_color_picker visibility and changes only here and in
     * hideColorPicker.
     */
    fun showColorPicker(color: Int? = null) {
        fl_color_picker.visibility = View.VISIBLE
        colorPickerFragment?.selectAdapterItemByColor(color)
        colorPickerShowing = true
    }

    fun hideColorPicker() {
        fl_color_picker.visibility = View.GONE
        colorPickerShowing = false
    }

    /**
     * Resets the screen to the main tools: currentFragment becomes null so back presses reach the
     * exit dialog, the home fragment gets the current editorView, and enterFrom is cleared.
     */
    fun switchToEditorHome() {
        iv_mask.visibility = View.GONE
        cl_child_top_bar.visibility = View.GONE
        fl_editor_tools?.isVisible = true
        currentFragment = null
        supportFragmentManager.findFragmentById(R.id.frag_editor)?.let {
            it as EditorHomeFragment
            it.editorView = editorView
        }
        enterFrom = ""
        hideColorPicker()
    }


    //显示 Title Loading
    fun showLoadingView(show: Boolean) {
        cl_loading?.isVisible = show
    }

    /**
     * The mask fragment stays attached and is only shown or hidden. onHiddenChanged is called by
     * hand after the commit, and the tool open before it is kept in previousFragment so
     * hideMaskFragment can make it the back-press target again.
     */
    fun showMaskFragment(enterFrom: String = "") {
        maskFragment?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
            fragment.setEnterFrom(enterFrom)
            fragment.onHiddenChanged(false)
            iv_mask.setImageResource(R.drawable.e_ic_mask_select)
            editorView?.currFun = EditorView.Fun.MASK
            previousFragment = currentFragment
            currentFragment = fragment
        }
    }

    fun hideMaskFragment(enterFrom: String = "") {
        maskFragment?.let { fragment ->
            supportFragmentManager.beginTransaction()
                .hide(fragment)
                .commit()
            fragment.setEnterFrom(enterFrom)
            fragment.onHiddenChanged(true)
            iv_mask.setImageResource(R.mipmap.e_ic_mask_normal)
            editorView?.currFun = EditorView.Fun.DEFAULT
            currentFragment = previousFragment
        }
    }

    /**
     * The sort-hint post is cancelled first so it cannot touch views after teardown. The bitmap,
     * project and ad receivers are then released before the editor view, and garbage collection is
     * requested on a pool thread before super.onDestroy.
     */
    public override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        cachedBitmap?.recycle()
        cachedBitmap = null
        editorView?.clearProject()
        watermarkAdReceiver?.apply {
            unregisterReceiver(this)
            watermarkAdReceiver = null
        }
        shareAdReceiver?.apply {
            unregisterReceiver(this)
            shareAdReceiver = null
        }
        editorView?.release()
        ThreadPoolUtil.execute {
            System.gc()
        }
        super.onDestroy()
    }

    fun showIvMask() {
        iv_mask.visibility = View.VISIBLE
    }

    fun hideIvMask() {
        iv_mask.visibility = View.GONE
    }

    fun showSetCustomRatio(show: Boolean) {
        cl_crop_set_ratio.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun save() {
        launch { saveWithProgress() }
    }

    private fun showExitDialog() {
        JumpServiceImplWrap.showExitDialog(supportFragmentManager, getString(R.string.exit_tips), false, {
            analysis(this,
                R.string.anal_com_editor, R.string.anal_com_editor_main, R.string.anal_exit_confirm_button, R.string.anal_click)
            showInterstitialAndBackPressed()
        }, {})
    }

    /**
     * A watermark sends a non-VIP user to the subscription screen, with the result arriving as
     * REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP. Without a watermark the user saves directly.
     */
    private fun export() {
        launch {
            if (hasWatermarkLayer()) {
                SubscriptionVipServiceImplWrap.toVipActivity(
                    this@EditorActivity, 10048, REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP)
            } else {
                save()
            }
        }
    }

    /**
     * When memory is low a toast is shown and no sticker is added. A tcid of exactly 0f means the
     * layer uses its no-argument init, and any other value is passed to init(tcid).
     */
    override fun addSticker(bitmap: Bitmap, tcid: Float) {
        if (MemoryUtil.isLowMemory(this)) {
            ToastUtil.longCenter(getString(R.string.e_memory_low))
            return
        }
        analysis(this,
            R.string.anal_editor, R.string.anal_sticker, R.string.anal_add_success)

        editorView?.apply {
            val stickerLayer = StickerLayer(this, bitmap)
            if (tcid != 0f) {
                stickerLayer.init(tcid)
            } else {
                stickerLayer.init()
            }
            addLayer(stickerLayer)
            onLayerAddListener?.invoke(stickerLayer)
            refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_SUB_VIP -> {
                if (BaseContext.instance.isVip()) {
                    iv_vip?.isVisible = false
                }
            }
            // The sticker bitmap is decoded on the calling thread before a StickerLayer is built
            // from it and added. The layer-add listener is then told about it.
            REQUEST_ADD_STICKER -> {
                data?.data?.let { uri ->
                    editorView?.apply {
                        val bitmap = BitmapUtil.getDecodeBitmap(this@EditorActivity, uri)
                        StickerLayer(this, bitmap).init().apply {
                            addLayer(this)
                            onLayerAddListener?.invoke(this)
                        }
                    }
                }
            }
            REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP -> {
                // After the ad, both outcomes save, and only a true result removes the watermark
                // layer before saving.
                onWatermarkAdResult = { isSuccess ->
                    if (isSuccess) {
                        removeWatermarkLayer()
                        save()
                    } else {
                        save()
                    }
                }
                showRemoveWatermarkAd(data, "watermark", onWatermarkAdResult!!)
            }
            // Same flow as the export case, but a successful ad only removes the watermark and
            // nothing is saved.
            REQUEST_MAIN_CLICK_WATERMARK_SUB_VIP -> {
                onWatermarkAdResult = { isSuccess ->
                    if (isSuccess) {
                        removeWatermarkLayer()
                    }
                }
                showRemoveWatermarkAd(data, "watermark", onWatermarkAdResult!!)
            }
        }
    }

    /**
     * An OutOfMemoryError gets the same release-and-refresh path as onLowMemory, and any other
     * error finishes the activity. If that recovery itself throws, the activity finishes as well.
     */
    override fun handleException(t: Thread, e: Throwable) {
        try {
            if (e is OutOfMemoryError) {
                editorView?.release()
                val disposable = SubscriptionVipServiceImplWrap.updateVipInfo()
                compositeDisposable?.add(disposable)
            } else {
                finish()
            }
        } catch (ex: Throwable) {
            finish()
        }
    }
}
