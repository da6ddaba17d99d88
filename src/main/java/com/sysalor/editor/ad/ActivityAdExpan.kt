/*
 * Ad helpers for editor activities: they detect launches that carry clip data, preload the
 * watermark-removal and share ads, and put an ad in front of watermark removal.
 * showRemoveWatermarkAd runs in the activity's coroutine scope, reads the watermark config on the
 * IO dispatcher, picks a ready ad, and offers it through RemoveWatermarkDialog. Its callback
 * receives true only after a shown rewarded ad closes, and every other branch passes false.
 */
package com.sysalor.editor.ad

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.BaseContext
import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.activity.BaseActivity
import com.sysalor.editor.ad.dialog.RemoveWatermarkDialog
import app.ad.listener.AdBroadcaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import timber.log.Timber

/**
 * A null activity or a null intent yields false.
 */
fun fromOtherApp(activity: FragmentActivity?): Boolean = activity?.intent?.clipData != null

/**
 * 预加载广告
 */
suspend fun previewWatermarkAd() {
    // Preloading lets the isAdReady checks in showRemoveWatermarkAd succeed later.
    AdManager.getInstance().preloadAd(
        AdPlacementId.RewardedVideoPlacementKey.REMOVE_WATERMARK_AD_REWARDED_VIDEO,
        AdPlacementId.InterstitialPlacementKey.REMOVE_WATERMARK_AD_INTERSTITIAL,
        AdPlacementId.InterstitialPlacementKey.SHARE_AD_INTERSTITIAL
    )
}

/**
 * showAd(false) covers VIP users, a missing opt-in extra, the stay-subscribe config, no ready ad,
 * the dialog's second callback and an unknown ad type.
 */
fun BaseActivity.showRemoveWatermarkAd(data: Intent?, adTag: String, showAd: (Boolean) -> Unit) {
    launch {
        if (BaseContext.instance.isVip) {
            showAd(false)
            return@launch
        }

        // A null intent counts as not asking for the removal ad.
        val showWatermark = data?.getBooleanExtra("showRemoveWatermark", false) ?: false
        // Calling async and then await at once only moves the config read onto the IO dispatcher,
        // and the launch suspends until it returns.
        val watermarkConfig = async(Dispatchers.IO) { WatermarkWrap.getWatermarkConfig() }.await()
        if (!watermarkConfig.showStaySubVipDialog && showWatermark) {
            // 找出插屏或者激励视频广告，插屏优先
            var successAdResult: AdResult.SuccessAdResult? = null
            // If neither placement is ready, successAdResult stays null and the else branch below
            // reports false.
            if (AdManager.getInstance().isAdReady(AdPlacementId.InterstitialPlacementKey.REMOVE_WATERMARK_AD_INTERSTITIAL)) {
                Timber.tag("去水印广告").e("使用激励插屏广告")
                successAdResult = AdManager.getInstance()
                    .takeAd(AdPlacementId.InterstitialPlacementKey.REMOVE_WATERMARK_AD_INTERSTITIAL)
            } else if (AdManager.getInstance().isAdReady(AdPlacementId.RewardedVideoPlacementKey.REMOVE_WATERMARK_AD_REWARDED_VIDEO)) {
                Timber.tag("去水印广告").e("使用激励视频广告")
                successAdResult = AdManager.getInstance()
                    .takeAd(AdPlacementId.RewardedVideoPlacementKey.REMOVE_WATERMARK_AD_REWARDED_VIDEO)
            }

            if (successAdResult != null) {
                // Copying the var into a val lets the dialog lambda use it as non-null, because a
                // captured var cannot be smart-cast.
                val result = successAdResult
                RemoveWatermarkDialog.showRemoveWatermarkDialog(
                    supportFragmentManager,
                    {
                        // The ad bean's type string decides how the ad is shown, so an ad taken
                        // from the interstitial placement that reports "rewardedvideo" is shown as
                        // a rewarded video.
                        when (result.adBean.adType) {
                            "rewardedInterstitial" -> {
                                Timber.tag("去水印广告").e("显示激励插屏广告")
                                AdLoad.showRewardedInterstitialAd(
                                    successRequestAdResult = result,
                                    adListener = object : AdBroadcaster(adTag) {
                                        // The base broadcaster handles the close first, and only
                                        // then does the caller get true.
                                        override fun onAdClose() {
                                            super.onAdClose()
                                            showAd(true)
                                        }
                                    }
                                )
                            }
                            "rewardedvideo" -> {
                                Timber.tag("去水印广告").e("显示激励视频广告")
                                AdLoad.showRewardedVideoAd(
                                    successRequestAdResult = result,
                                    adListener = object : AdBroadcaster(adTag) {
                                        override fun onAdClose() {
                                            super.onAdClose()
                                            showAd(true)
                                        }
                                    }
                                )
                            }
                            else -> showAd(false)
                        }
                    },
                    {
                        showAd(false)
                    }
                )
            } else {
                showAd(false)
            }
        } else {
            showAd(false)
        }
    }
}
