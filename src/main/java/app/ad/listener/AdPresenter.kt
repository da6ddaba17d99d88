/*
 * Contract for one ad source: loadAds emits AdResults for a list of beans, and each show method
 * takes a SuccessAdResult from that flow plus a listener for the events it causes. showBanner
 * accepts a null parent view. prepare, dismiss and recycle manage a result after it has been
 * shown.
 */
package app.ad.listener

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sysalor.ad.adbase.AdContentView
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import kotlinx.coroutines.flow.Flow

/**
 * 定义 统一的 广告展示和加载方式
 */
interface AdPresenter {

    /**
     * 加载广告
     */
    suspend fun loadAds(activity: Context, ads: List<AdBean>): Flow<AdResult>

    /**
     * 插页广告展示
     */
    fun showInterstitial(activity: Activity, successAd: AdResult.SuccessAdResult, listener: AdListener2)

    /**
     * Banner广告加载
     */
    fun showBanner(activity: Activity, parentView: ViewGroup?, successAd: AdResult.SuccessAdResult, listener: AdListener2)

    /**
     * 激励广告展示
     */
    fun showRewarded(activity: Activity, successAd: AdResult.SuccessAdResult, listener: AdListener2)

    /**
     * 开屏广告加载
     */
    fun showSplash(container: Activity, successAd: AdResult.SuccessAdResult, listener: AdListener2)

    /**
     * Builds a view for the result into the given AdContentView; a null return must be handled by
     * the caller.
     */
    fun createView(successAd: AdResult.SuccessAdResult, adContentView: AdContentView): View?
    /**
     * 销毁广告
     */
    fun dismiss(successAd: AdResult.SuccessAdResult)

    /**
     * 回收控件状态
     */
    fun prepare(successAd: AdResult.SuccessAdResult)

    /**
     * 销毁广告资源
     */
    fun recycle(successAd: AdResult.SuccessAdResult)
}
