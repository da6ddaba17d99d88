/*
 * Runs the image picker screen and hands the chosen image back to its caller. On create it reads
 * GalleryOptions and the click position from the intent, logs a page-open event, and loads folders
 * on an IO thread through FolderLoader. GalleryTabsLoader then receives the folder list on the
 * main thread. Picking an image goes through returnImageResult, which sets RESULT_OK with the Uri
 * and finishes. A nonzero clickPosition switches open, select and close analytics to the
 * AnalyticsMap scheme. An optional banner is loaded into ll_ad_content, kept in bannerAd, and
 * released in onDestroy.
 */
package com.prirara.retouch.ui.activity.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.BaseContext
import com.sysalor.common.R as CommonR
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.resToString
import com.sysalor.editor.adapter.ad.BannerAdAdapter
import com.google.android.material.tabs.TabLayout
import com.touchretouch.remove.photoretouch.retouch.R
import com.prirara.retouch.bean.gallery.GalleryFolder
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.base.BaseActivity
import app.gallery.FolderLoader
import app.gallery.GalleryDataSource
import app.ui.gallery.tab.ErrorLogConsumer
import app.ui.gallery.tab.GalleryTabsLoader
import app.viewmodel.gallery.GalleryViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gallery.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference

class GalleryActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Shows the interstitial ad, then returns the chosen image to the caller
         */
        @JvmStatic
        fun returnImageResult(activity: GalleryActivity, uri: Uri) {
            // The result is set and the activity finished only when showInterstitial invokes this
            // callback.
            activity.showInterstitial("Mainfunction_ad", "main_ad") {
                // Zero, the default when the intent has no click position, falls back to the plain
                // gallery analytics keys.
                if (activity.clickPosition != 0) {
                    activity.analysis(AnalyticsMap.from(activity.clickPosition),
                            CommonR.string.anal_select_picture.resToString())
                } else {
                    activity.analysis(R.string.anal_gallery, CommonR.string.anal_main,
                            CommonR.string.anal_select_picture)
                }
                // The Uri travels as the Intent data so the caller reads it from the returned
                // intent.
                activity.setResult(Activity.RESULT_OK, Intent().apply { data = uri })
                activity.finish()
            }
        }
    }

    /**
     * banner容器
     */
    private var adContainer: WeakReference<ViewGroup>? = null
    /**
     * Kept so onDestroy can pass the shown banner to AdLoad.destroy.
     */
    private var bannerAd: AdResult.SuccessAdResult? = null

    val viewModel: GalleryViewModel by viewModels()

    /**
     * Read from "intent_click_position" in onCreate; chooses the analytics scheme in open, select
     * and back events.
     */
    var clickPosition = 0

    /**
     * 外部传入参数
     */
    var options = GalleryOptions()
    var folders = mutableListOf<GalleryFolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // Without the extra, options keeps its default GalleryOptions instance.
        intent.getSerializableExtra("extra_gallery_options").let {
            if (it != null) {
                options = it as GalleryOptions
            }
        }

        tab_layout.tabMode = TabLayout.MODE_SCROLLABLE

        clickPosition = intent.getIntExtra("intent_click_position", 0)
        if (clickPosition != 0) {
            analysis(AnalyticsMap.from(clickPosition), "添加_页面打开")
        } else {
            analysis(R.string.anal_gallery, CommonR.string.anal_main, CommonR.string.anal_page_start)
        }

        //返回事件
        iv_back?.setOnClickListener(this)

        // Make sure the gallery view model is created before the folders are queried
        viewModel
        // FolderLoader queries on Schedulers.io; results are delivered on the main thread so
        // GalleryTabsLoader can update views; errors go to ErrorLogConsumer.
        disposables?.add(Observable.create<List<GalleryFolder>>(FolderLoader(GalleryDataSource.getInstance()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GalleryTabsLoader(this), ErrorLogConsumer.instance))

        val adContent: LinearLayout = ll_ad_content
        // A banner is requested only when the placement has config, the user is not VIP, and the
        // placement is configured.
        if (AdLoad.hasAdConfig("gallery_ad_banner") &&
                !BaseContext.instance.isVip() &&
                AdLoad.isConfigured("gallery_ad_banner")) {
            //加载banner广告
            adContainer = try {
                // Weak references keep the ad coroutine from holding the views or activity alive.
                WeakReference<ViewGroup>(adContent)
            } catch (e: Throwable) {
                null
            }
            val activityRef = try {
                WeakReference(this)
            } catch (e: Throwable) {
                null
            }
            // Written by the collector below and polled by the wait loop, so the last successful
            // result wins.
            var adResult: AdResult.SuccessAdResult? = null
            launchInLifecycle {
                // collect returns only when the flow completes, so the wait below starts after
                // collection ends.
                AdLoad.loadAd(adPlacement = "gallery_ad_banner").collect { result ->
                    if (result is AdResult.SuccessAdResult) {
                        adResult = result
                    }
                }
                withContext(Dispatchers.IO) {
                    // Wait at most 10 seconds for a loaded banner
                    withTimeoutOrNull(10000L) {
                        while (adResult == null) {
                            delay(100L)
                        }
                    }
                }
                // Stops if the activity has already been collected.
                val activity = activityRef?.get() ?: return@launchInLifecycle
                if (adResult != null) {
                    Log.e("devlog", "banner回调到展示界面")
                    Log.e("devlog", "banner回调到展示界面 对象 activity==" + activityRef.get())

                    val adView = BannerAdAdapter(activity).adView
                    // Combines the loaded result with BannerAdAdapter's view to produce the view
                    // that is inserted.
                    val loadedAdView = AdLoad.getAdView(adResult!!, adView)
                    bannerAd = adResult
                    Log.e("devlog", "adView = $loadedAdView")

                    // Clearing first keeps a single banner in the container, and the container is
                    // made visible before the view is added.
                    try {
                        adContainer?.get()?.removeAllViews()
                        adContainer?.get()?.isVisible = true
                        adContainer?.get()?.addView(loadedAdView)
                    } catch (e: Throwable) {
                        Log.e("devlog", "addView异常 ${e.message}")
                    }
                    Log.e("devlog", "banner展示成功")
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Routes the toolbar back arrow through onBackPressed so the close analytics are
            // logged.
            R.id.iv_back -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        if (clickPosition != 0) {
            analysis(AnalyticsMap.from(clickPosition), "添加", CommonR.string.anal_page_close.resToString())
        } else {
            analysis(R.string.anal_gallery, CommonR.string.anal_main, CommonR.string.anal_page_close)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Nulled after destroy so a repeated call does not destroy the same ad twice.
        bannerAd?.let {
            AdLoad.destroy(it)
            bannerAd = null
        }
        adContainer?.get()?.removeAllViews()
        super.onDestroy()
    }

}
