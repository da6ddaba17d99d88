/*
 * Runs the photo paste editor: it decodes the image passed in the launching intent, shows it in a
 * PtuStickerView inside fl_container, and routes PsMainFragment's copy, paste, favorites and guide
 * callbacks to that view. Toolbar clicks drive undo and redo, which swap the view's bitmap for
 * images decoded from file paths kept in undoList and redoList. Arrow keys nudge the sticker, its
 * size or a selected line by one unit divided by allScale. Export passes through VIP checks, a
 * rewarded ad or a promotion screen, with onActivityResult resuming after that screen; the
 * successful paths end in saveToShareActivity, which hands resultBitmap to the export service. The
 * view_loading overlay and the view's touching flag gate most toolbar clicks through isBusy.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.core.view.isVisible
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.isUseful
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.util.TouchUtil
import com.sysalor.common.util.createExternalPublicDirectoryImageUri
import com.sysalor.common.util.saveImageToExternalPublicDirectory
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.fragment.ps.PsFavoritesFragment
import com.sysalor.editor.fragment.ps.PsMainFragment
import com.sysalor.editor.view.longpress.LongPressImageView
import com.sysalor.editor.view.ptu.util.PTuUtil
import ptu.sticker.PtuStickerView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PSActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * The image Uri travels as the intent data; onCreate reads it back through
         * ImageMediaStoreUtil.getIntentUri, and saveToShareActivity uses intent.data's path as the
         * save target.
         */
        fun startActivity(activity: Activity, imageUri: Uri) {
            val intent = Intent(activity, PSActivity::class.java)
            intent.data = imageUri
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    /**
     * Created once in onCreate and shown in fragment_container_view; its callbacks are the lambdas
     * assigned below, and copyStatus and pasteStatus are called back on it from sticker events.
     */
    private var psFragment: PsMainFragment? = null
    /**
     * Decoded input image; if isUseful rejects it the activity finishes before any editor view
     * exists.
     */
    private var originalBitmap: Bitmap? = null
    /**
     * Stays null until the image has been decoded, so every handler reaches it through ?. and
     * clicks that arrive earlier do nothing.
     */
    private var ptuView: PtuStickerView? = null

    /**
     * Registered in onCreate under the "ps_interstitial" key and unregistered and cleared in
     * onDestroy.
     */
    private var interstitialReceiver: AdBroadcastReceiver? = null

    /**
     * 激励广告展示
     */
    private val rewardedLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this@PSActivity)
    /**
     * Set by saveToShareActivity, exported again when the interstitial closes, and recycled in
     * onDestroy.
     */
    private var resultBitmap: Bitmap? = null

    /**
     * Applies the same fade pair as startActivity, so every exit, including the finish calls on
     * decode failure, fades out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_p_s)

        // Records an extra analytics event only when fromOtherApp reports an outside launch; the
        // page-open event below is always sent.
        if (fromOtherApp(this)) {
            analysis(R.string.anal_from_other_4)
        }
        analysis(R.string.anal_paste, R.string.anal_edit_photo, R.string.anal_page_open)

        psFragment = PsMainFragment.newInstance().apply {
            // Crops the part of the base bitmap under stickerRect into a new sticker; if the rect
            // reaches past the bitmap edges createBitmap throws IllegalArgumentException, which is
            // printed and leaves the sticker unchanged.
            onCopyClickListener = {
                this@PSActivity.launch(Dispatchers.IO) {
                    ptuView?.apply {
                        try {
                            val x = stickerRect.left.toInt()
                            val y = stickerRect.top.toInt()
                            val w = stickerRect.width().toInt()
                            val h = stickerRect.height().toInt()
                            sticker = Bitmap.createBitmap(bitmap, x, y, w, h, null, false)
                            refresh()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Flattens the sticker into the image: the loading overlay is shown first, then a new
            // ARGB_8888 bitmap of the base size gets the base drawn at the origin and the sticker
            // scaled into stickerRect, and it replaces the base while the sticker is cleared.
            onPasteClickListener = {
                findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
                this@PSActivity.launch(Dispatchers.IO) {
                    ptuView?.apply {
                        try {
                            val newBitmap = Bitmap.createBitmap(
                                bitmap.width,
                                bitmap.height,
                                Bitmap.Config.ARGB_8888
                            )
                            val canvas = Canvas(newBitmap)
                            canvas.drawColor(Color.TRANSPARENT)
                            canvas.drawBitmap(bitmap, 0f, 0f, null)
                            sticker?.let {
                                canvas.drawBitmap(it, null, stickerRect, null)
                            }
                            bitmap = newBitmap
                            sticker = null
                            refresh()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            // On failure only a redraw is done on the main thread; the old bitmap
                            // and sticker stay as they were.
                            withContext(Dispatchers.Main) {
                                refresh()
                            }
                        }
                    }
                    // Runs after the try block whether or not it succeeded, then waits 500 ms
                    // before hiding the overlay on the main thread.
                    ptuView?.saveSticker()
                    delay(500)
                    withContext(Dispatchers.Main) {
                        findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                    }
                }

            }
            // The double-click guard is keyed on R.id.cl_favorites; with no sticker nothing is
            // written. The sticker is stored as a new image under DCIM/RetouchLeap/ps/, and the
            // toast is shown after a 500 ms pause.
            onFavoritesClickListener = {
                if (!ClickUtil.isFastDoubleClick(R.id.cl_favorites)) {
                    ptuView?.sticker?.let { sticker ->
                        this@PSActivity.launch(Dispatchers.IO) {
                            val uri = createExternalPublicDirectoryImageUri(
                                this@PSActivity, publicDirectory = "DCIM/RetouchLeap/ps/"
                            )
                            uri?.let {
                                saveImageToExternalPublicDirectory(
                                    this@PSActivity,
                                    destImageUri = uri,
                                    bitmap = sticker
                                )
                            }
                            delay(500)
                            withContext(Dispatchers.Main) {
                                ToastUtil.longBottom(R.string.ps_8)
                            }
                        }
                    }
                }
            }
            // A missing view is treated as guides shown, so the first toggle then passes false to
            // openAuxLine; otherwise the flag is inverted and the view redrawn.
            onAuxiliaryLineClickListener = {
                val isShow = ptuView?.isShowGuides ?: true
                openAuxLine(!isShow)
                ptuView?.apply {
                    isShowGuides = !isShow
                    refresh()
                }
            }
            // Stacks a favorites fragment on the same container with a back-stack entry, so back
            // or the pick handler pops it and leaves the main fragment showing.
            onShowFavoritesFragmentListener = {
                PsFavoritesFragment.newInstance().apply {
                    // Centres the picked bitmap as the new sticker: w is a half-width of 50 dp
                    // divided by allScale and h keeps the picture's ratio. With 50 dp = 150 px,
                    // allScale 1.5 and a 200x100 sticker, w = 100 and h = 50, giving a 200x100
                    // rect centred on the base.
                    onUseBitmapListener = { bitmap ->
                        ptuView?.apply {
                            sticker = bitmap
                            val bitmapWidth = this.bitmap.width
                            val bitmapHeight = this.bitmap.height

                            val w = DimenUtil.dp2px(context, 50) / allScale
                            val h = (bitmap.height / bitmap.width.toFloat()) * w

                            stickerRect.set(
                                bitmapWidth / 2f - (w),
                                bitmapHeight / 2f - (h),
                                bitmapWidth / 2f + (w),
                                bitmapHeight / 2f + (h)
                            )
                            // An oversize rect is shrunk with a factor that targets 10 px less
                            // than the base, e.g. base width 180 and rect width 200 give 170/200 =
                            // 0.85; height is checked again after the width pass.
                            if (stickerRect.width() > bitmapWidth) {
                                PTuUtil.scaleRect(stickerRect, (bitmapWidth - 10f) / stickerRect.width())
                            }
                            if (stickerRect.height() > bitmapHeight) {
                                PTuUtil.scaleRect(stickerRect, (bitmapHeight - 10f) / stickerRect.height())
                            }
                            refresh()
                        }
                        psFragment?.copyStatus()
                        supportFragmentManager.popBackStack()
                    }

                } .let {
                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.fragment_container_view, it)
                        .addToBackStack(PsFavoritesFragment::class.java.simpleName)
                        .commit()
                }
            }
        }
        // replace rather than add clears anything already in the container when the activity
        // builds its main fragment.
        psFragment?.let {
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container_view,
                it
            ).commit()
        }

        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_tutorial).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_undo).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_redo).setOnClickListener(this)

        // The arrow buttons route their presses to onClick through LongPressImageView's listener,
        // not through setOnClickListener.
        findViewById<LongPressImageView>(R.id.iv_up).listener = this
        findViewById<LongPressImageView>(R.id.iv_down).listener = this
        findViewById<LongPressImageView>(R.id.iv_left).listener = this
        findViewById<LongPressImageView>(R.id.iv_right).listener = this

        // Decoding happens on IO while the overlay is shown; a null or unusable result finishes
        // the activity before any view is added.
        launch {
            findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
            val imageUri = ImageMediaStoreUtil.getIntentUri(intent)
            originalBitmap = withContext(Dispatchers.IO) {
                BitmapUtil.decodeUri(this@PSActivity, imageUri)
            }

            if (!isUseful(originalBitmap)) {
                finish()
                return@launch
            }
            try {
               bitmap@ originalBitmap?.let { bitmap->
                   ptuView = PtuStickerView(this@PSActivity, bitmap).apply {
                       // Deleting the sticker puts the fragment back into its paste state.
                       onStickerDeleteListener = {
                           psFragment?.pasteStatus()
                       }
                   }
               } ?: return@launch
               // The editor fills fl_container; any exception while creating or adding it also
               // finishes the activity.
               findViewById<FrameLayout>(R.id.fl_container).addView(ptuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
               // saveSticker runs on IO once before the overlay is hidden and the undo and redo
               // observers are attached.
               withContext(Dispatchers.IO) {
                    ptuView?.saveSticker()
                }
            } catch (e: Throwable) {
                finish()
                return@launch
            }

            try {
                findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                ptuView?.apply {
                    // Undo is marked selected only when more than one entry exists, matching
                    // onClick, which always leaves at least one entry in undoList; redo needs any
                    // entry. The arrow-key panel is hidden while the view reports touching.
                    undoStackLiveData?.observe(this@PSActivity) { list ->
                        this@PSActivity.findViewById<AppCompatImageView>(R.id.iv_undo).isSelected = list.size > 1
                    }
                    redoStackLiveData?.observe(this@PSActivity) { list ->
                        this@PSActivity.findViewById<AppCompatImageView>(R.id.iv_redo).isSelected = list.size > 0
                    }
                    touchingLiveData?.observe(this@PSActivity) { touching ->
                        this@PSActivity.findViewById<ConstraintLayout>(R.id.cl_arrow_keys).visibility =
                            if (touching) View.GONE else View.VISIBLE
                    }
                }
            } catch (e: Throwable) {
                finish()
            }
        }

        // banner 广告加载
        val llAd = findViewById<LinearLayout>(R.id.ll_ad_content)
        // The banner is loaded into ll_ad_content independently of image decoding.
        loadBannerAd(llAd)

        interstitialReceiver = AdBroadcastReceiver.register(this@PSActivity, "ps_interstitial").apply {
            // When the interstitial closes, the last saved result, if any, goes to the export
            // screen with request code 10123.
            configureListener {
                onAdClose {
                    resultBitmap?.let {
                        ExportServiceWrap.exportImage(this@PSActivity, 10123, it)
                    }
                }
            }
        }

        // Preloads the "vip_fun_config_ad" slot so the export path can later ask hasCachedAd for
        // it.
        launch {
            AdManager.getInstance().preloadAd("vip_fun_config_ad")
        }
    }

    /**
     * True while the editor is being touched or the loading overlay is up; undo, redo, back,
     * tutorial and export clicks are dropped then, while the arrow keys are not checked.
     */
    private fun isBusy(): Boolean {
        return ptuView?.touching == true || findViewById<View>(R.id.view_loading)?.visibility == View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. After code 10092 a user who is still not VIP is offered the
        // rewarded ad; after 10091 nothing happens unless the user is now VIP.
        when(resultCode) {
            Activity.RESULT_OK -> {
                when(requestCode) {
                    // 跳转VIP回调
                    10092 -> {
                        if (BaseContext.instance.isVip()) {
                            saveToShareActivity()
                        } else {
                            showRewarded()
                        }
                    }

                    // 跳转VIP回调
                    10091 -> {
                        if (BaseContext.instance.isVip()) {
                            saveToShareActivity()
                        }
                    }
                }
            }
        }
    }

    /**
     * The back key only opens the exit dialog; the confirm action logs the event and hands off to
     * showInterstitialAndBackPressed, and the cancel action does nothing.
     */
    override fun onBackPressed() {
        JumpServiceImplWrap.showExitDialog(
            supportFragmentManager,
            {
                analysis(R.string.anal_paste, R.string.anal_edit_photo, R.string.anal_exit_confirm_button, R.string.anal_click)
                showInterstitialAndBackPressed()
            },
            {
            }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_undo -> {
                if (isBusy()) {
                    return
                }
                ptuView?.apply {
                    try {
                        // The last undo entry is the current image. For a list [a, b, c], c moves
                        // to redoList and b is decoded and shown; the view is laid out again
                        // before the LiveData values are reposted for the button states.
                        if (undoList.size > 1) {
                            val remove = undoList.removeAt(undoList.size - 1) // 删除当前图片
                            redoList.add(remove)

                            // 取得当前的前一张图片
                            val filePath = undoList[undoList.lastIndex];
                            val currentBitmap = BitmapUtil.decodeFile(context, filePath)
                            if (null != currentBitmap) {
                                bitmap = currentBitmap
                                initLayout()
                                refresh()
                                undoStackLiveData.value = undoList
                                redoStackLiveData.value = redoList
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            R.id.iv_redo -> {
                if (isBusy()) {
                    return
                }
                ptuView?.apply {
                    try {
                        // Pops the newest redo path, decodes it, and appends that same path to
                        // undoList only once the decode gives a bitmap.
                        if (redoList.isNotEmpty()) {
                            val remove = redoList.removeAt(redoList.size - 1)
                            val currentBitmap = BitmapUtil.decodeFile(context, remove)
                            if (null != currentBitmap) {
                                bitmap = currentBitmap
                                initLayout()
                                refresh()
                                undoList.add(remove)
                                undoStackLiveData.value = undoList
                                redoStackLiveData.value = redoList
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            R.id.iv_back -> {
                if (isBusy()) {
                    return
                }
                onBackPressed()
            }
            R.id.iv_tutorial -> {
                if (TouchUtil.isFastClick() || isBusy()) {
                    return
                }
                TutorialServiceWrap.showTutorial(supportFragmentManager, "TutorialsPS")
            }
            // Non-VIP users are routed by getVipSwitchType to one of four callbacks: save
            // directly, open the promotion screen with 10091, show the rewarded ad if one is
            // cached or else the promotion with 10091, or open the promotion with 10092.
            R.id.iv_export -> {
                if (TouchUtil.isFastClick() || isBusy()) {
                    return
                }
                analysis(R.string.anal_paste, R.string.anal_edit_picture, R.string.anal_save, R.string.anal_click)
                launch {
                    if (BaseContext.instance.isVip()) {
                        saveToShareActivity()
                        return@launch
                    }
                    AdServiceWrap.getFunVipConfig().ptu.getVipSwitchType(
                        {
                            saveToShareActivity()
                        },
                        {
                            SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@PSActivity, 10123, 10091)
                        },
                        {
                            val cachedAd = AdManager.getInstance().hasCachedAd("vip_fun_config_ad")
                            if (cachedAd) {
                                showRewarded()
                            } else {
                                SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@PSActivity, 10123, 10091)
                            }
                        },
                        {
                            SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@PSActivity, 10123, 10092)
                        }
                    )
                }
            }
            // For each arrow, currentMode 1 calls moveSticker, 2 calls scaleSticker and 3 calls
            // moveSelectedLine, and any other mode does nothing. The step is 1 divided by
            // allScale, so with allScale 2 each press passes 0.5.
            R.id.iv_up -> {
                ptuView?.apply {
                    when (currentMode) {
                        1 -> {
                            moveSticker(0f, -1f / allScale)
                        }
                        2 -> {
                            scaleSticker(0f, -1f / allScale)
                        }
                        3 -> {
                            moveSelectedLine(0f, -1f / allScale)
                        }
                    }
                }
            }
            R.id.iv_down -> {
                ptuView?.apply {
                    when (currentMode) {
                        1 -> {
                            moveSticker(0f, 1f / allScale)
                        }
                        2 -> {
                            scaleSticker(0f, 1f / allScale)
                        }
                        3 -> {
                            moveSelectedLine(0f, 1f / allScale)
                        }
                    }
                }
            }
            R.id.iv_left -> {
                ptuView?.apply {
                    when (currentMode) {
                        1 -> {
                            moveSticker(-1f / allScale, 0f)
                        }
                        2 -> {
                            scaleSticker(-1f / allScale, 0f)
                        }
                        3 -> {
                            moveSelectedLine(-1f / allScale, 0f)
                        }
                    }
                }
            }
            R.id.iv_right -> {
                ptuView?.apply {
                    when (currentMode) {
                        1 -> {
                            moveSticker(1f / allScale, 0f)
                        }
                        2 -> {
                            scaleSticker(1f / allScale, 0f)
                        }
                        3 -> {
                            moveSelectedLine(1f / allScale, 0f)
                        }
                    }
                }
            }
        }
    }

    /**
     * The bitmap is read and, when intent.data is present, written to its path on IO; the same
     * bitmap becomes resultBitmap and goes to the export screen on the main thread, then the
     * overlay is hidden.
     */
    private fun saveToShareActivity() {
        ptuView?.let {
            launch {
                findViewById<View>(R.id.view_loading)?.let { view -> view.isVisible = true }
                resultBitmap = withContext(Dispatchers.IO) {
                    val bitmap = it.bitmap
                    intent.data?.let { imageUri ->
                        // 保存编辑好的图片到指定目录
                        BitmapUtil.saveBitmap(bitmap, imageUri.path)
                    }
                    return@withContext bitmap
                }

                // 跳转到导出界面
                withContext(Dispatchers.Main) {
                    resultBitmap?.let { editBitmap ->
                        ExportServiceWrap.exportImage(this@PSActivity, 10123, editBitmap)
                    }
                }
                findViewById<View>(R.id.view_loading)?.let { view -> view.isVisible = false }
            }
        }
    }

    /**
     * Waits 300 ms before launching the rewarded ad; the result is saved if the user turned VIP or
     * earned the reward.
     */
    private fun showRewarded() {
        launch {
            delay(300)
            rewardedLauncher?.launch(AdServiceWrap.getVipFunConfigRewardedAdInfo(10123)) {
                if (it.isVip || it.hasRewarded) {
                    saveToShareActivity()
                }
            }
        }
    }

    /**
     * Unregisters and clears the receiver, recycles resultBitmap, and deletes the PTu folder under
     * filesDir on a pool thread before super.onDestroy.
     */
    override fun onDestroy() {

        // 解绑插页广告
        interstitialReceiver?.apply {
            unregisterReceiver(this)
            interstitialReceiver = null
        }

        // Ptu 里面会缓存的一些 Bitmap，需要删除缓存。
        val path = this.filesDir?.absolutePath + File.separator + "PTu/"

        // 释放掉 ResultBitmap 和本地缓存
        resultBitmap?.run {
            recycle()
        }
        resultBitmap = null

        ThreadPoolUtil.execute {
            PTuUtil.deleteDirectory(path)
        }
        super.onDestroy()
    }

}
