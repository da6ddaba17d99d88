/*
 * Shows a before/after comparison of an image enhanced by a remote AI service and lets the user
 * export the result. The image Uri arrives in the fragment arguments, and initCompareView decodes
 * it off the main thread, hands it to CompareView as the source, sends it to the enhance service,
 * then decodes the returned file into resultPath and resultBitmap. Export taps are gated by VIP
 * status and a remotely chosen switch that can export at once, open the subscription screen, or
 * play a rewarded ad, and each of these can lead to checkPermissionAndExport. The visibility of
 * process_loading serves as the busy flag that blocks top-bar taps while enhancement runs.
 * onDestroyView releases the bitmap, unregisters the interstitial receiver and deletes the result
 * file.
 */
package com.sysalor.editor.fragment.enhance

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.core.view.isVisible
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.ui.dialog.ExitDialog
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.dialog.BaseDialogFragment
import com.sysalor.editor.dialog.EnhanceDialog
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.compare.CompareView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnhanceFragment : BaseFragment() {

    companion object {
        /**
         * Stores the Uri under "image_uri", the key initCompareView reads back; a null Uri is
         * stored as is and makes initCompareView throw during initView.
         */
        fun newInstance(imageUri: Uri?): EnhanceFragment {
            val fragment = EnhanceFragment()
            val bundle = Bundle()
            bundle.putParcelable("image_uri", imageUri)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned only in initCompareView, before the coroutine that reads it starts.
     */
    private lateinit var imageUri: Uri
    /**
     * Stays null until both the service call and the decode of its output succeed; recycled and
     * cleared in release.
     */
    private var resultBitmap: Bitmap? = null
    /**
     * An empty value means there is no usable result, and the export tap checks this before
     * exporting.
     */
    private var resultPath = ""

    /**
     * Kept in a field so showTipsDialog can pass a non-null lambda and onDestroyView can drop it.
     */
    private var tipsDialogCallback: (() -> Unit)? = null

    /**
     * Called with a safe call at use, so a null launcher skips the rewarded ad without exporting.
     */
    private val rewardedLauncher = AdServiceWrap.rewardedVideoTipsLauncher(this)

    private var interstitialReceiver: AdBroadcastReceiver? = null

    override fun getLayoutId() = R.layout.e_fragment_enhance

    override fun loadData() {
    }

    override fun initView(rootView: View) {
        try {
            initLoadingView()
            initTopView()
            // The two tabs switch CompareView between source and result and keep exactly one tab
            // selected.
            requireView().findViewById<AppCompatTextView>(R.id.tv_before).setOnClickListener {
                requireView().findViewById<CompareView>(R.id.v_compare)?.show(true)
                it.isSelected = true
                requireView().findViewById<AppCompatTextView>(R.id.tv_after).isSelected = false
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_after).setOnClickListener {
                requireView().findViewById<CompareView>(R.id.v_compare)?.show(false)
                it.isSelected = true
                requireView().findViewById<AppCompatTextView>(R.id.tv_before).isSelected = false
            }

            initCompareView()

            // When the interstitial registered under this name closes, the result bitmap is
            // exported if one exists, with the same 101134 code used by every export and VIP call
            // in this class.
            interstitialReceiver = AdBroadcastReceiver.register(requireActivity(), "enhanceInterstitial")
            interstitialReceiver?.configureListener {
                onAdClose {
                    resultBitmap?.let {
                        ExportServiceWrap.exportImage(
                            requireActivity(),
                            101134,
                            it
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            // A synchronous failure during setup, such as the invalid-uri exception from
            // initCompareView, finishes the host activity.
            e.printStackTrace()
            activity?.finish()
        }
    }

    fun initLoadingView() {
        requireView().findViewById<AppCompatTextView>(R.id.loading_title).let {
            it?.text = getString(R.string.z142, 20)
        }
        requireView().findViewById<AppCompatTextView>(R.id.loading_subtitle).let {
            it?.text =
                getString(R.string.z121, getString(R.string.app_name))
            it?.let { subtitle -> subtitle.isVisible = true }
        }
    }

    fun initTopView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            // Back and tutorial taps are ignored while the enhancement spinner is visible.
            if (isLoading()) {
                return@setOnClickListener
            }

            onBackPressed()
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_tutorial).setOnClickListener {
            if (isLoading()) {
                return@setOnClickListener
            }

            val enhanceDialog: BaseDialogFragment = EnhanceDialog()
            enhanceDialog.show(childFragmentManager, "EnhanceDialog")
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener {
            // Export is also debounced through ClickUtil, so a quick second tap is dropped.
            if (ClickUtil.isFastDoubleClick() || isLoading()) {
                return@setOnClickListener
            }
            context?.analysis(
                R.string.anal_enhance,
                R.string.anal_edit_picture,
                R.string.anal_save_click
            )
            // 图片是否处理成功
            if (resultPath.isEmpty() || resultBitmap == null) {
                // Without a finished result the tap offers the retry dialog instead of exporting.
                showTipsDialog()
                return@setOnClickListener
            }

            launch {
                if (BaseContext.instance.isVip) {
                    checkPermissionAndExport()
                } else {
                    // The four callbacks handed over are: export directly, open the VIP screen
                    // with code 10086, play a cached "vip_fun_config_ad" rewarded ad or else fall
                    // back to code 10086, and open the VIP screen with code 10087; the remote
                    // config picks which one runs.
                    AdServiceWrap.getFunVipConfig().hdphoto.getVipSwitchType(
                        {
                            // 保存图片
                            checkPermissionAndExport()
                        },
                        {
                            // 跳转VIP页，并且返回result
                            toVip(10086)
                        },
                        {
                            if (AdManager.getInstance().hasCachedAd("vip_fun_config_ad")) {
                                showRewarded()
                            } else {
                                toVip(10086)
                            }
                        },
                        {
                            toVip(10087)
                        }
                    )
                }
            }
        }
    }

    fun initCompareView() {
        // A missing Uri throws instead of launching, which initView turns into finishing the
        // activity.
        arguments?.getParcelable<Uri>("image_uri")?.let {
            imageUri = it
            launch {
                view?.findViewById<View>(R.id.process_loading)?.let { loading -> loading.isVisible = true }
                val source = withContext(Dispatchers.IO) {
                    BitmapUtil.decodeUri(requireContext(), imageUri)
                }
                // A decode failure hides the spinner and stops without a retry dialog, leaving
                // resultPath and resultBitmap unset.
                if (source == null) {
                    view?.findViewById<View>(R.id.process_loading)?.let { loading -> loading.isVisible = false }
                    return@launch
                }

                view?.findViewById<CompareView>(R.id.v_compare)?.setSourceBitmap(source)

                // Suspends until the service answers; the option strings are passed through
                // unchanged.
                val response = AIServiceLib.energyService.energyEnhance(
                    source, "1bf", AiServiceOptions(
                        false,
                        "增强照片_成功率_图片上传",
                        "增强照片_成功率_图片上传成功",
                        "增强照片_成功率_服务器完成",
                        null,
                        "增强照片_成功率_超时退出",
                        "增强照片"
                    )
                )
                view?.findViewById<View>(R.id.process_loading)?.let { loading -> loading.isVisible = false }
                // Failure is either a non-success code or an empty path; clearing resultPath keeps
                // later export taps on the retry path.
                if (response.errorCode != ErrorCode.SUCCESS || response.contentPath.isEmpty()) {
                    showTipsDialog()
                    activity?.analysis(
                        R.string.anal_enhance,
                        R.string.anal_export_enhance_fail
                    )
                    resultPath = ""
                    return@launch
                }
                activity?.analysis(
                    R.string.anal_enhance,
                    R.string.anal_export_enhance_success
                )
                // Set before decoding, so if the decode below fails resultPath is non-empty while
                // resultBitmap stays null, and the export check, which needs both, still refuses.
                resultPath = response.contentPath

                val bitmap = withContext(Dispatchers.IO) {
                    BitmapUtil.decodeFile(requireContext(), resultPath)
                }

                if (bitmap == null) {
                    view?.findViewById<View>(R.id.process_loading)?.let { loading -> loading.isVisible = false }
                    return@launch
                }

                view?.findViewById<CompareView>(R.id.v_compare)?.setCompareBitmap(bitmap)
                resultBitmap = bitmap
                // After success the spinner is hidden and any ExitDialog tagged "exitDialog" in
                // the parent manager is dismissed without state checks.
                requireView().findViewById<View>(R.id.process_loading).visibility = View.GONE
                (parentFragmentManager.findFragmentByTag("exitDialog") as? ExitDialog)?.dismissAllowingStateLoss()
            }
        } ?: throw Exception("image uri is invalid !!")
    }

    /**
     * Returns false once the view is gone, because the safe call yields null.
     */
    private fun isLoading(): Boolean {
        val loading = view?.findViewById<View>(R.id.process_loading)
        return loading?.visibility == View.VISIBLE
    }

    /**
     * Same visibility test as isLoading, but public for callers outside the fragment.
     */
    fun inProcessing(): Boolean {
        val loading = view?.findViewById<View>(R.id.process_loading)
        return loading?.visibility == View.VISIBLE
    }

    private fun showTipsDialog() {
        // 重试时重新处理图片
        tipsDialogCallback = { initCompareView() }
        // Retrying runs initCompareView again, which re-decodes the Uri and calls the service a
        // second time.
        JumpServiceImplWrap.showTipsDialog(
            requireActivity(),
            getString(R.string.p204),
            getString(R.string.vip_lib_retry),
            "",
            getString(R.string.app_cancel),
            tipsDialogCallback!!
        )
    }

    private fun showRewarded() {
        launch {
            delay(300)
            // Exports only when the ad result reports VIP or a granted reward; closing the ad
            // without a reward does nothing.
            rewardedLauncher?.launch(AdServiceWrap.getVipFunConfigRewardedAdInfo(101134)) {
                if (it.isVip || it.hasRewarded) {
                    checkPermissionAndExport()
                }
            }
        }
    }

    private fun toVip(requestCode: Int) {
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, 101134, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled: code 10086 exports only if the user is now VIP, while 10087
        // falls back to the rewarded ad when they are still not VIP.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10086 -> {
                    if (BaseContext.instance.isVip) {
                        // 保存图片
                        checkPermissionAndExport()
                    }
                }
                10087 -> {
                    if (BaseContext.instance.isVip) {
                        // 保存图片
                        checkPermissionAndExport()
                    } else {
                        showRewarded()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        activity?.onBackPressed()
    }

    /**
     * On grant the view_loading overlay is shown, a 500 ms wait and the export run on the IO
     * dispatcher, and the overlay is hidden; the denial callback is empty, so a refusal leaves the
     * screen unchanged.
     */
    fun checkPermissionAndExport() {
        PermissionServiceWrap.requestPermission(
            requireActivity(), "android.permission.WRITE_EXTERNAL_STORAGE",
            {
                lifecycleScope.launch {
                    view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
                    withContext(Dispatchers.IO) {
                        delay(500)
                        resultBitmap?.let {
                            ExportServiceWrap.exportImage(
                                requireActivity(),
                                101134,
                                it
                            )
                        }
                    }
                    view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
                }
            },
            {

            }
        )
    }

    /**
     * Errors during cleanup are only printed, so super.onDestroyView always runs.
     */
    override fun onDestroyView() {
        try {
            release()
            tipsDialogCallback = null
            interstitialReceiver?.let {
                activity?.unregisterReceiver(it)
                interstitialReceiver = null
            }
            // Removes the service output file whose path the enhancement stored.
            FileUtil.deleteFile(resultPath)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        super.onDestroyView()
    }

    /**
     * Runs before super.onDestroyView, so requireView still finds the CompareView; afterwards
     * resultBitmap is null and export taps take the retry path.
     */
    fun release() {
        requireView().findViewById<CompareView>(R.id.v_compare).release()
        resultBitmap?.recycle()
        resultBitmap = null
    }
}
