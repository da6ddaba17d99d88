/*
 * Callback contract for an ad's lifecycle, from load result through show, click, reward, skip,
 * timeout and close; only onAdShow receives the AdBean.
 */
package app.ad.listener

import com.sysalor.ad.adbase.bean.AdBean

interface AdListener2 {

    /**
     * 广告展示
     */
    fun onAdShow(adBean: AdBean)

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 广告点击
     */
    fun onAdClick()

    /**
     * 广告拉取完成
     */
    fun onAdLoaded()

    /**
     * 激励广告奖励发放
     */
    fun onAdRewarded()

    /**
     * 广告拉取失败
     */
    fun onAdLoadedFail()

    /**
     * 广告点击表明不感兴趣
     */
    fun onAdDisLike()

    /**
     * 广告跳过
     */
    fun onAdSkip()

    /**
     * 广告超时
     */
    fun onTimeOver()
}
