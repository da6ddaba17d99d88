/*
 * AdListener2 whose events each call an optional lambda, stored by the same-named overloads that
 * take a function. Each event has one slot, so setting it again replaces the earlier lambda, and
 * an event with no lambda does nothing. Being open, subclasses may override the event methods
 * instead.
 */
package app.ad.listener

import com.sysalor.ad.adbase.bean.AdBean

open class SimpleAdListener : AdListener2 {

    /**
     * All slots start null, so events are ignored until a lambda is registered.
     */
    private var onClickCallback: (() -> Unit)? = null

    private var onCloseCallback: (() -> Unit)? = null

    private var onDisLikeCallback: (() -> Unit)? = null

    private var onLoadedCallback: (() -> Unit)? = null

    private var onRewardedCallback: (() -> Unit)? = null

    private var onLoadedFailCallback: (() -> Unit)? = null

    private var onShowCallback: ((AdBean) -> Unit)? = null

    private var onSkipCallback: (() -> Unit)? = null

    private var onTimeOverCallback: (() -> Unit)? = null

    override fun onAdDisLike() {
        this.onDisLikeCallback?.invoke()
    }
    /**
     * The show slot is the only one that receives the AdBean.
     */
    override fun onAdShow(adBean: AdBean) {
        this.onShowCallback?.invoke(adBean)
    }
    override fun onAdRewarded() {
        this.onRewardedCallback?.invoke()
    }
    override fun onAdSkip() {
        this.onSkipCallback?.invoke()
    }
    override fun onTimeOver() {
        this.onTimeOverCallback?.invoke()
    }
    override fun onAdClose() {
        this.onCloseCallback?.invoke()
    }
    override fun onAdClick() {
        onClickCallback?.invoke()
    }
    override fun onAdLoaded() {
        onLoadedCallback?.invoke()
    }
    override fun onAdLoadedFail() {
        onLoadedFailCallback?.invoke()
    }

    /**
     * Setters return Unit, so they cannot be chained; listener.onAdClick { open() } stores the
     * lambda, and a later onAdClick() runs it.
     */
    fun onAdClick(onAdClick: () -> Unit) {
        this.onClickCallback = onAdClick
    }

    fun onAdClose(adClose: () -> Unit) {
        this.onCloseCallback = adClose
    }

    fun onAdDisLike(onAdDisLike: () -> Unit) {
        this.onDisLikeCallback = onAdDisLike
    }

    fun onAdLoaded(onAdLoaded: () -> Unit) {
        this.onLoadedCallback = onAdLoaded
    }

    fun onAdRewarded(onAdRewarded: () -> Unit) {
        this.onRewardedCallback = onAdRewarded
    }

    fun onAdLoadedFail(onAdLoadedFail: () -> Unit) {
        this.onLoadedFailCallback = onAdLoadedFail
    }

    fun onAdShow(onAdShow: (AdBean) -> Unit) {
        this.onShowCallback = onAdShow
    }

    fun onAdSkip(onAdSkip: () -> Unit) {
        this.onSkipCallback = onAdSkip
    }

    fun onTimeOver(onTimeOver: () -> Unit) {
        this.onTimeOverCallback = onTimeOver
    }
}
