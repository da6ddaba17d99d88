/*
 * Shows an export screen for the image held in BitmapHolder, lets the user pick a file format and
 * a quality option, and then either saves the bitmap directly or sends it to a remote enhancement
 * service before saving. onCreate reads the bitmap's pixel count, which sets qualityLevel and,
 * through setupViews, decides which quality option starts selected and which options show a pro
 * badge. The quality handlers store qualityScale and relabel the tv_edit button. The tv_edit
 * handler combines qualityLevel and qualityScale through QualityUtil and branches on the result
 * and on subscription state. Users sent to VipMainSubscriptionActivity return through
 * onActivityResult, which resumes the enhancement with pendingQuality, and each successful path
 * finishes the activity, launches resultLauncher and dispatches CallbackRegistry.
 */
package com.prirara.retouch.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import com.sysalor.aiservice.service.EnergyService
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.QualityUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.util.copyImageToPublicDirectory
import com.sysalor.common.util.saveImageToExternalPublicDirectory
import com.sysalor.common.util.stringToFormat
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.ui.dialog.ExportLoadingDialog
import app.activity.contract.HomeContract
import app.bitmap.BitmapHolder
import app.event.CallbackRegistry
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class ExportActivity : BaseActivity() {

    /**
     * Read from the "intent_click_position" extra (default 0) and only used to build the
     * AnalyticsMap for page-level analytics events.
     */
    private var clickPosition = 0

    private var bitmap: Bitmap? = null
    /**
     * Size bucket of the source image, from 0 to 2, set once in onCreate from width times height
     * and passed with qualityScale to QualityUtil.qualitySize.
     */
    private var qualityLevel = 0

    /**
     * Handle to the running enhancement coroutine, so the loading dialog's cancel button and
     * onDestroy can stop it.
     */
    private var enhanceJob: Job? = null

    /**
     * Stores the CompressFormat name rather than the enum. It is passed as a string to
     * copyImageToPublicDirectory and converted back with stringToFormat for the direct save.
     * setupViews switches it to JPEG at startup by clicking tv_jpg.
     */
    private var exportFormat = Bitmap.CompressFormat.PNG.name

    /**
     * Starting values only; onCreate overwrites both with the bitmap's real size before setupViews
     * reads them.
     */
    private var imageWidth = 1080
    private var imageHeight = 1920

    /**
     * Quality string kept while the user is in the subscription screen, so onActivityResult can
     * start the same enhancement after a purchase.
     */
    private var pendingQuality = ""
    private var resultPath = ""
    /**
     * Multiplier chosen by the quality option: 1 for low, 2 for medium, 4 for high.
     */
    private var qualityScale = 1

    /**
     * Registered as a property initializer so registration happens before the activity is started,
     * as the activity-result API requires. The Boolean input is always true here.
     */
    private val resultLauncher: ActivityResultLauncher<Boolean> =
        registerForActivityResult(
            HomeContract(),
            UriResultCallback
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_export)
        // Missing extra falls back to 0.
        clickPosition = intent.getIntExtra("intent_click_position", 0)
        analysis(
            AnalyticsMap.from(clickPosition),
            com.sysalor.editor.R.string.anal_export_page_start.resToString()
        )
        analysis(com.sysalor.common.R.string.anal_export_2)
        try {
            // A null bitmap is turned into an exception so the catch block below finishes the
            // activity instead of showing an empty export screen.
            bitmap = BitmapHolder.placeholderBitmap
            if (bitmap == null) {
                throw Exception("bitmap is invalid")
            } else {
                imageWidth = bitmap?.width ?: 1080
                imageHeight = bitmap?.height ?: 1920
                // Buckets the pixel count, for example 1000x1000 = 1,000,000 gives level 0, and
                // 3000x2000 = 6,000,000 gives level 2. The middle range includes both bounds.
                if (imageWidth * imageHeight < 2073600) {
                    qualityLevel = 0
                } else if (imageWidth * imageHeight in 2073600..4665600) {
                    qualityLevel = 1
                } else if (imageWidth * imageHeight > 4665600) {
                    qualityLevel = 2
                }
                // Must run after imageWidth and imageHeight are set, because setupViews uses them
                // to preselect a quality option and to show or hide the pro badges.
                setupViews()
                bitmap?.run {
                    // Skips the memory cache so the preview does not keep a second in-memory copy
                    // of the bitmap. The disk strategy still applies.
                    Glide.with(this@ExportActivity)
                        .load(this)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(findViewById<AppCompatImageView>(R.id.iv_image))
                }
            }
        } catch (e: Throwable) {
            // Any failure during setup, including a missing bitmap, closes the screen.
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Marks only the given view as selected among the children of cl_quality_select and clears all
     * others. Callers pass the matching icon so the icon row and the text row stay in step.
     */
    private fun selectQualityGroup(activity: ExportActivity, view: View) {
        activity.findViewById<ConstraintLayout>(R.id.cl_quality_select)?.children?.forEach {
            it.isSelected = it == view
        }
    }

    /**
     * Same as selectQualityGroup but for the text labels in cl_quality_size.
     */
    private fun selectSizeGroup(activity: ExportActivity, view: View) {
        activity.findViewById<ConstraintLayout>(R.id.cl_quality_size)?.children?.forEach {
            it.isSelected = it == view
        }
    }

    /**
     * Uploads the current bitmap to EnergyService with handlerType set to the quality string,
     * shows ExportLoadingDialog while waiting, and on success copies the returned file to public
     * storage. Returns at once if there is no bitmap.
     */
    private fun enhanceImage(handlerType: String) {
        val curBitmap = bitmap ?: return
        enhanceJob = launchInLifecycle {
            val exportLoadingDialog = ExportLoadingDialog()
            // Cancelling the job from the dialog's cancel button stops the suspended energyEnhance
            // call and skips every later step, including dismiss, so the dialog is expected to
            // close itself.
            exportLoadingDialog.onButtonClick = { id ->
                if (id == com.sysalor.editor.R.id.tv_cancel) {
                    analysis(
                        com.sysalor.common.R.string.anal_export,
                        com.sysalor.common.R.string.anal_export_enhance_cancel
                    )
                    enhanceJob?.cancel()
                }
            }
            exportLoadingDialog.show(supportFragmentManager, "ExportLoadingDialog")
            val result = EnergyService.energyEnhance(
                curBitmap,
                handlerType,
                AiServiceOptions(
                    startServiceAnal = "导出_超分_成功率_图片上传",
                    uploadSuccessAnal = "导出_超分_成功率_图片上传成功",
                    successGetResultAnal = "导出_超分_成功率_服务器完成",
                    timeoutAnal = "导出_超分_成功率_超时退出",
                    jobTimePrefixAnal = "导出_超分",
                )
            )
            // An error code or an empty result path both count as failure. The dialog is switched
            // to its failed state and left open, and the activity stays on screen.
            if (result.errorCode != ErrorCode.SUCCESS || result.contentPath.isEmpty()) {
                exportLoadingDialog.setStatus()
                analysis(
                    com.sysalor.common.R.string.anal_export,
                    com.sysalor.common.R.string.anal_enhance_1,
                    com.sysalor.common.R.string.anal_export_enhance_fail
                )
                return@launchInLifecycle
            }
            analysis(
                com.sysalor.common.R.string.anal_export,
                com.sysalor.common.R.string.anal_enhance_1,
                com.sysalor.common.R.string.anal_export_enhance_success
            )
            resultPath = result.contentPath
            // The file copy runs off the main thread. The one-second delay keeps the loading
            // dialog visible briefly before it is dismissed.
            withContext(Dispatchers.IO) {
                copyImageToPublicDirectory(
                    this@ExportActivity,
                    resultPath,
                    exportFormat
                )
                delay(1000)
            }
            exportLoadingDialog.dismiss()
            ToastUtil.shortTop(com.sysalor.common.R.string.a189)
            // finish() is called before launching resultLauncher and dispatching CallbackRegistry,
            // the same order as in the direct-save path.
            finish()
            resultLauncher.launch(true)
            CallbackRegistry.dispatch()
        }
    }

    /**
     * Wires every click listener and then simulates clicks so the screen starts with JPEG and a
     * quality option matched to the image size. The text of tv_edit is used as state: the p182
     * label means the chosen option needs a subscription, and the export handler reads that label
     * back.
     */
    private fun setupViews() {
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            analysis(
                AnalyticsMap.from(clickPosition),
                com.sysalor.editor.R.string.anal_export_close.resToString()
            )
            analysis(com.sysalor.common.R.string.anal_export_4)
            onBackPressed()
        }
        findViewById<AppCompatTextView>(R.id.tv_jpg).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_format_jpg)
            exportFormat = Bitmap.CompressFormat.JPEG.name
            it.isSelected = true
            findViewById<AppCompatTextView>(R.id.tv_png).isSelected = false
        }
        findViewById<AppCompatTextView>(R.id.tv_png).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_format_png)
            exportFormat = Bitmap.CompressFormat.PNG.name
            it.isSelected = true
            findViewById<AppCompatTextView>(R.id.tv_jpg).isSelected = false
        }
        findViewById<AppCompatImageView>(R.id.iv_quality_high).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_quality_high)
            // The high options ignore repeat taps on an already selected item, apart from the
            // analytics event. The medium and low handlers have no such guard.
            if (!it.isSelected) {
                selectQualityGroup(this, it)
                selectSizeGroup(this, findViewById(R.id.tv_quality_high))
                // Subscribers always see the collage_a11 label. Non-subscribers see p182 only
                // while the iv_pro_3 badge is visible, which setupViews hides for images of at
                // least 4,665,600 pixels.
                if (BaseContext.instance.isVip()) {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text =
                        getString(com.sysalor.common.R.string.collage_a11)
                } else {
                    if (findViewById<AppCompatImageView>(R.id.iv_pro_3).visibility == View.VISIBLE) {
                        findViewById<AppCompatTextView>(R.id.tv_edit).text =
                            getString(com.sysalor.common.R.string.p182)
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_edit).text =
                            getString(com.sysalor.common.R.string.collage_a11)
                    }
                }
                qualityScale = 4
            }
        }
        // Mirror of the iv_quality_high handler for its text label. It selects the icon explicitly
        // so both groups stay in sync.
        findViewById<AppCompatTextView>(R.id.tv_quality_high).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_quality_high)
            if (!it.isSelected) {
                selectQualityGroup(this, findViewById(R.id.iv_quality_high))
                selectSizeGroup(this, it)
                if (BaseContext.instance.isVip()) {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text =
                        getString(com.sysalor.common.R.string.collage_a11)
                } else {
                    if (findViewById<AppCompatImageView>(R.id.iv_pro_3).visibility == View.VISIBLE) {
                        findViewById<AppCompatTextView>(R.id.tv_edit).text =
                            getString(com.sysalor.common.R.string.p182)
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_edit).text =
                            getString(com.sysalor.common.R.string.collage_a11)
                    }
                }
                qualityScale = 4
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_quality_medium).setOnClickListener {
            analysis(
                com.sysalor.common.R.string.anal_export,
                com.sysalor.common.R.string.anal_export_quality_medium
            )
            selectQualityGroup(this, it)
            selectSizeGroup(this, findViewById(R.id.tv_quality_medium))
            // The same labeling rule as for high quality, but it depends on the iv_pro_2 badge,
            // which is visible only for images of at most 2,073,600 pixels.
            if (BaseContext.instance.isVip()) {
                findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.collage_a11)
            } else {
                if (findViewById<AppCompatImageView>(R.id.iv_pro_2).visibility == View.VISIBLE) {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.p182)
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text =
                        getString(com.sysalor.common.R.string.collage_a11)
                }
            }
            qualityScale = 2
        }
        // Mirror of the iv_quality_medium handler for its text label.
        findViewById<AppCompatTextView>(R.id.tv_quality_medium).setOnClickListener {
            analysis(
                com.sysalor.common.R.string.anal_export,
                com.sysalor.common.R.string.anal_export_quality_medium
            )
            selectQualityGroup(this, findViewById(R.id.iv_quality_medium))
            selectSizeGroup(this, it)
            if (BaseContext.instance.isVip()) {
                findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.collage_a11)
            } else {
                if (findViewById<AppCompatImageView>(R.id.iv_pro_2).visibility == View.VISIBLE) {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.p182)
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_edit).text =
                        getString(com.sysalor.common.R.string.collage_a11)
                }
            }
            qualityScale = 2
        }
        findViewById<AppCompatImageView>(R.id.iv_quality_low).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_quality_low)
            selectQualityGroup(this, it)
            selectSizeGroup(this, findViewById(R.id.tv_quality_low))
            // The low option never needs a subscription, so the label is always collage_a11
            // whatever the badges show.
            findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.collage_a11)
            qualityScale = 1
        }
        findViewById<AppCompatTextView>(R.id.tv_quality_low).setOnClickListener {
            analysis(com.sysalor.common.R.string.anal_export, com.sysalor.common.R.string.anal_export_quality_low)
            selectQualityGroup(this, findViewById(R.id.iv_quality_low))
            selectSizeGroup(this, it)
            findViewById<AppCompatTextView>(R.id.tv_edit).text = getString(com.sysalor.common.R.string.collage_a11)
            qualityScale = 1
        }
        // Debounced by ClickUtil. The quality string from QualityUtil decides the path: "0" saves
        // the bitmap as it is at compression quality 100, and anything else goes through the
        // enhancement service.
        findViewById<AppCompatTextView>(R.id.tv_edit).setOnClickListener {
            if (!ClickUtil.isFastDoubleClick()) {
                analysis(
                    AnalyticsMap.from(clickPosition),
                    com.sysalor.editor.R.string.anal_export_1.resToString()
                )
                analysis(com.sysalor.common.R.string.anal_export_confrim_click)
                val quality =
                    QualityUtil.qualitySize(qualityLevel, qualityScale)
                if (quality == "0") {
                    bitmap?.run {
                        launchInLifecycle {
                            // A loading view is shown during the direct save instead of
                            // ExportLoadingDialog, and this path cannot be cancelled from the UI.
                            findViewById<View>(R.id.view_loading)?.isVisible = true
                            withContext(Dispatchers.IO) {
                                saveImageToExternalPublicDirectory(
                                    this@ExportActivity,
                                    "DCIM/RetouchLeap/MyWorks",
                                    this@run,
                                    stringToFormat(exportFormat),
                                    100
                                )
                            }
                            ToastUtil.shortTop(com.sysalor.common.R.string.a189)
                            findViewById<View>(R.id.view_loading)?.isVisible = false
                            finish()
                            resultLauncher.launch(true)
                            CallbackRegistry.dispatch()
                        }
                    }
                } else {
                    // Subscribers go straight to enhancement. Non-subscribers are routed by the
                    // current tv_edit label, which the quality handlers set from the pro badges.
                    if (BaseContext.instance.isVip()) {
                        enhanceImage(quality)
                    } else {
                        val tvEditText = findViewById<AppCompatTextView>(R.id.tv_edit)?.text
                        if (tvEditText == getString(com.sysalor.common.R.string.p182)) {
                            // Kept here because the subscription screen is started for a result,
                            // and onActivityResult needs the same quality string once it returns.
                            pendingQuality = quality
                            // Request code 6777 must match the check in onActivityResult,
                            // otherwise the export never resumes after a purchase.
                            VipMainSubscriptionActivity.startForResult(
                                this@ExportActivity,
                                101135,
                                6777
                            )
                        } else if (tvEditText == getString(com.sysalor.common.R.string.collage_a11)) {
                            enhanceImage(quality)
                        } else {
                            enhanceImage(quality)
                        }
                    }
                }
            }
        }
        // Switches the format from its PNG initializer to JPEG and marks tv_jpg as selected.
        findViewById<AppCompatTextView>(R.id.tv_jpg).performClick()
        // Pixel-count thresholds pick the default quality and which options need a subscription
        if (imageWidth * imageHeight <= 2073600) {
            findViewById<AppCompatImageView>(R.id.iv_pro_1).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pro_2).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_pro_3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_quality_low)?.performClick()
        }
        // An upper bound of 4,665,600 is excluded here, so that exact count falls only into the
        // third block.
        if ((2073600 until 4665600).contains(imageWidth * imageHeight)) {
            findViewById<AppCompatImageView>(R.id.iv_pro_1).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pro_2).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pro_3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_quality_medium)?.performClick()
        }
        // Large images have no pro badges, so every option labels tv_edit with collage_a11 for
        // non-subscribers as well, and high is preselected.
        if (imageWidth * imageHeight >= 4665600) {
            findViewById<AppCompatImageView>(R.id.iv_pro_1).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pro_2).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_pro_3).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_quality_high)?.performClick()
        }
    }

    /**
     * Stops an in-flight enhancement before the activity is torn down, so its remaining steps do
     * not run against a destroyed activity.
     */
    override fun onDestroy() {
        enhanceJob?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Resumes only when the subscription screen reports success with the matching request code
        // and the user is now a subscriber. The label is reset so a later tap on tv_edit skips the
        // subscription screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 6777 && BaseContext.instance.isVip()) {
            findViewById<TextView>(R.id.tv_edit)?.text = getString(com.sysalor.common.R.string.collage_a11)
            enhanceImage(pendingQuality)
        }
    }

    /**
     * Passed to registerForActivityResult for HomeContract. It exists because the launcher needs a
     * callback, even though every export finishes before any result could matter.
     */
    private object UriResultCallback : ActivityResultCallback<Uri?> {
        // The returned uri is not used
        override fun onActivityResult(result: Uri?) {
        }
    }
}
