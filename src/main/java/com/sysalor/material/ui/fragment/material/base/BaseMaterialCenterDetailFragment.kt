/*
 * Shows a material package's detail page and lets the user either use the package or download it,
 * while showing banner and native ads around the download. A subclass supplies the package and the
 * content view. `initViews` seeds `themeListLiveData` with that package and then observes the view
 * model's theme data. The observer maps that data into `stateLiveData`, which in turn drives the
 * text of `text_progress_bar`. Download progress from the view model or from an already running
 * task flows through the single `progressObserver`, which updates the button and the ad dialog.
 * The shared `disposables` are cleared in `onDestroy`.
 */
package com.sysalor.material.ui.fragment.material.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdContentView
import com.sysalor.ad.adbase.AdResult
import com.sysalor.material.MaterialManager
import com.sysalor.material.R
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.ui.dialog.DownloadMaterialAdDialog
import com.sysalor.material.ui.dialog.MaterialReportDialog
import com.sysalor.material.util.ResultData
import com.sysalor.material.util.download.MaterialDownloadManager
import com.sysalor.material.util.log
import com.sysalor.material.util.resultData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.material_fragment_material_center_detail.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import shared.core.material.viewmodel.DetailViewModel

abstract class BaseMaterialCenterDetailFragment :
    BaseMaterialFragment(R.layout.material_fragment_material_center_detail), View.OnClickListener {

    /**
     * Request code checked in `onActivityResult`; a result with this code and `RESULT_OK` triggers
     * a re-check of the theme's state.
     */
    private val vipRequestCode = 1223

    /**
     * Values held in `stateLiveData`: owned when the view model's theme data is non-null, not
     * owned when it is null.
     */
    private val stateOwned = 1
    private val stateNotOwned = 2

    val viewModel: DetailViewModel by viewModels()
    private val themeListLiveData: MutableLiveData<MaterialPackageBean> = MutableLiveData()
    private var bannerAd: AdResult.SuccessAdResult? = null

    private val stateLiveData: MutableLiveData<Int> = MutableLiveData()

    private var adDialog: DownloadMaterialAdDialog? = null


    protected abstract fun createContentView(): View
    protected abstract fun getMaterialPackage(): MaterialPackageBean
    /**
     * Tapping the button and confirming the ad dialog both land here. If the package is owned, the
     * method records an analytics event, stores the package through `ResultData` and hands off to
     * the activity. If it is not owned, it starts a download. If the state is unset, nothing
     * happens.
     */
    protected open fun onPrimaryAction() {
        val packageBean = themeListLiveData.value ?: return
        if (stateLiveData.value == stateOwned) {
            MaterialManager.instance.analytics?.analysisMaterial(packageBean.themeId, 4)
            ResultData.addResultData(2, packageBean)
            requireActivity().resultData()
        } else if (stateLiveData.value == stateNotOwned) {
            // 未下载
            startDownload(packageBean)
        }
    }

    override fun initViews() {
        lifecycleScope.launch {
            AdManager.getInstance().preloadAd("md_ad_banner")
            AdManager.getInstance().preloadAd("materialdownload_ad_native")
        }
        // Clears any earlier content before adding the subclass view, so calling `initViews` again
        // does not stack content views.
        fl_detail_content.removeAllViews()
        fl_detail_content.addView(createContentView())

        stateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                stateOwned -> with(text_progress_bar) {
                    text = getString(R.string.a066)
                    isLoading = false
                }
                stateNotOwned -> with(text_progress_bar) {
                    text = getString(R.string.a067)
                    isLoading = false
                }
            }
        }
        // Must run before `observeThemeState`, which reads this value; in the other order no state
        // observer would be attached.
        themeListLiveData.value = getMaterialPackage()
        observeThemeState()

        tv_title.text = ""
        iv_back.setOnClickListener(this)
        iv_report.setOnClickListener(this)
        text_progress_bar.setOnClickListener(this)



        // Reattaches to a download already running for this theme, so reopening the page resumes
        // progress display through the same observer.
        themeListLiveData.value?.themeId?.let { themeId ->
            MaterialDownloadManager.getTaskByThemeId(themeId)?.subscribe(progressObserver)
        }
        lifecycleScope.launch {
            if (AdLoad.isConfigured("md_ad_banner")) {
                AdLoad.loadAd(adPlacement = "md_ad_banner").collect { adResult ->
                    if (adResult is AdResult.SuccessAdResult) {
                        // Destroys the previously shown banner before keeping the new one, so at
                        // most one banner result is held and destroyed later.
                        bannerAd?.let { AdLoad.destroy(it) }
                        bannerAd = adResult
                        AdLoad.getAdView(adResult, AdContentView()).let {
                            AdLoad.addAdView(fl_banner_ad_content, it)
                        }
                    }
                }
            }
        }
    }

    protected open fun startDownload(materialPackageBean: MaterialPackageBean) {
        // If `downloadTheme` returns null, nothing is subscribed and the button keeps its current
        // state.
        viewModel.downloadTheme(materialPackageBean)
            ?.doOnSubscribe {
                text_progress_bar.isEnabled = false

                Log.e("素材下载", "开始")
                text_progress_bar.setProgress(0)
                text_progress_bar.text = "0%"

                // The dialog is shown only when the native placement reports ready. Otherwise
                // `adDialog` keeps any earlier value.
                if (AdManager.getInstance().isAdReady("materialdownload_ad_native")) {
                    adDialog = DownloadMaterialAdDialog().apply {
                        arguments = Bundle().apply {
                            putString("AD_PLACEMENT", "materialdownload_ad_native")
                        }
                    }
                    adDialog?.onConfirmListener = { onPrimaryAction() }
                    adDialog?.show(parentFragmentManager, "downloadAdDialog")
                }
                adDialog?.setProgress(0)
            }?.subscribe(progressObserver)
    }

    /**
     * Shared by the resumed task and new downloads. Every subscription is added to `disposables`,
     * so `onDestroy` cancels them. The view is accessed null-safely because progress may arrive
     * after the view is gone.
     */
    private val progressObserver = object : Observer<Int> {
        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        override fun onComplete() {
            // Completion and error both re-enable the button, which `onNext` and `doOnSubscribe`
            // keep disabled while progress runs.
            text_progress_bar?.isEnabled = true
        }

        override fun onError(e: Throwable) {
            text_progress_bar?.isEnabled = true
        }

        override fun onNext(intValue: Int) {
            text_progress_bar?.isLoading = false

            log(msg = "素材详情进度:$intValue")
            text_progress_bar?.isEnabled = false
            text_progress_bar?.text = "$intValue%"
            text_progress_bar?.setProgress(intValue)
            adDialog?.setProgress(intValue)

        }

    }

    private fun observeThemeState() {
        themeListLiveData.value?.let { materialPackageBean ->
            viewModel.getThemeLiveData(materialPackageBean.themeId)
                .observe(viewLifecycleOwner) {
                    // For example, null (not owned) sets the button to string `a067`, and any
                    // stored theme (owned) sets it to `a066`.
                    stateLiveData.value = if (it == null) stateNotOwned else stateOwned
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == vipRequestCode) {
                if (MaterialManager.instance.isVip) {
                    // Runs only when the result is OK, the code matches and the user is now VIP.
                    // It adds another observer for the theme state.
                    observeThemeState()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                activity?.onBackPressed()
            }
            R.id.iv_report -> {
                themeListLiveData.value?.let {
                    val id = it.themeId

                    MaterialReportDialog().apply {
                        arguments = Bundle().apply {
                            putString("themeId", id)
                        }
                    }.show(parentFragmentManager, "reportDialog")
                }
            }
            R.id.text_progress_bar -> {
                // 处理按钮的逻辑
                onPrimaryAction()
            }
        }
    }

    override fun onDestroy() {
        // The banner view is removed and its ad destroyed before `disposables` are cleared and
        // `super` runs.
        AdLoad.removeAdView(fl_banner_ad_content)
        bannerAd?.let {
            AdLoad.destroy(it)
            bannerAd = null
        }
        disposables.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // VIP users get the banner container emptied and hidden on every resume, including after
        // one was added in `initViews`.
        if (MaterialManager.instance.isVip) {
            fl_banner_ad_content.removeAllViews()
            fl_banner_ad_content.visibility = View.GONE
        }
    }

}
