package com.prirara.retouch.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import app.event.Callback
import app.util.ShareVisitStats
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.GotoUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.service.vip.wrap.GooglePayAccountHoldWrap
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.ui.dialog.RatingSecondaryFilterDialog
import com.prirara.retouch.viewmodels.home.HomeViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import np.dcc.protect.EntryPoint

class HomeActivity : BaseActivity(), View.OnClickListener, Callback {

    companion object {
        /**
         * This runs once when the class is first loaded, before any of the external overrides can
         * be called.
         */
        init {
            // Binds the native implementations of the external methods below
            EntryPoint.stub(20)
        }
    }

    private val viewModel by viewModels<HomeViewModel>()


    external override fun onCreate(savedInstanceState: Bundle?)

    external override fun onEvent()

    external override fun onNewIntent(intent: Intent?)

    external override fun onDestroy()

    external override fun onBackPressed()

    external override fun onClick(v: View?)


    /**
     * Handles the first rating filter. Dislike only logs the click and the close, while like opens
     * a second filter dialog.
     */
    private inner class ShowRatingFilterDialog1 : (Int) -> Unit {
        override fun invoke(chooseType: Int) {
            when (chooseType) {
                R.id.tv_dislike -> {

                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_dislike,
                        R.string.anal_click
                    )

                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_page_close
                    )
                }
                R.id.tv_like -> {
                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_like,
                        R.string.anal_click
                    )

                    launchInLifecycle {
                        val appConfig = AppRemoteConfig.getInstance()
                        // The remote flag decides which second dialog is shown, defaulting to
                        // false when the key is missing.
                        if (appConfig.getBoolean("Audit_switch", false)) {
                            val ratingSecondaryFilterDialog = RatingSecondaryFilterDialog.newInstance(
                                R.string.a270,
                                R.string.a271,
                                R.string.a272,
                                true
                            )

                            // Ids other than tv_thanks and tv_rating fall through the when and are
                            // not logged.
                            ratingSecondaryFilterDialog.callback =  fun (chooseType: Int) {

                                when (chooseType) {
                                    R.id.tv_thanks -> {
                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_formal,
                                            R.string.anal_no_score,
                                            R.string.anal_click
                                        )

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_second_filter,
                                            R.string.anal_formal,
                                            R.string.anal_page_close
                                        )
                                    }
                                    R.id.tv_rating -> {

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_formal,
                                            R.string.anal_to_score,
                                            R.string.anal_click
                                        )

                                        GotoUtil.gotoGooglePlay(
                                            this@HomeActivity,
                                            packageName,
                                            R.string.no_activity_found
                                        )

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_second_filter,
                                            R.string.anal_formal,
                                            R.string.anal_page_close
                                        )

                                    }

                                }
                            }

                            analysis(
                                R.string.anal_score,
                                R.string.anal_second_filter,
                                R.string.anal_formal,
                                R.string.anal_page_open
                            )

                            ratingSecondaryFilterDialog.show(supportFragmentManager, "RatingSecondaryFilterDialog")
                            // Returning here makes sure only one second-filter dialog is shown per
                            // like.
                            return@launchInLifecycle
                        }

                        // The last argument is false here, unlike the true passed in the
                        // Audit_switch branch.
                        val ratingSecondaryFilterDialog = RatingSecondaryFilterDialog.newInstance(
                            R.string.a278,
                            R.string.a271,
                            R.string.a279,
                            false
                        )
                        ratingSecondaryFilterDialog.callback = fun (chooseType: Int) {
                            when (chooseType) {
                                R.id.tv_thanks -> {
                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_no_score,
                                        R.string.anal_click
                                    )

                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_page_close
                                    )

                                }
                                R.id.tv_rating -> {

                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_five_rating,
                                        R.string.anal_click
                                    )

                                    // The five_stars flag is set only on this path, before the
                                    // store opens. The Audit_switch path never writes it.
                                    SPUtil.setSP("five_stars", true)
                                    // If no app can handle the store link, gotoGooglePlay receives
                                    // the no_activity_found message to report.
                                    GotoUtil.gotoGooglePlay(
                                        this@HomeActivity,
                                        packageName,
                                        R.string.no_activity_found
                                    )
                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_page_close
                                    )

                                }

                            }

                        }

                        analysis(
                            R.string.anal_score,
                            R.string.anal_second_filter,
                            R.string.anal_no_formal,
                            R.string.anal_page_open
                        )

                        ratingSecondaryFilterDialog.show(supportFragmentManager, "RatingSecondaryFilterDialog")
                    }

                    // This close event for the first filter is logged here after the coroutine is
                    // launched, with no check that the second dialog has appeared.
                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_page_close
                    )


                }

            }
        }
    }

    /**
     * This only bumps two daily visit counters, each paired with its own last-time key. It shows
     * no page itself.
     */
    private fun showRatingPage() {
        launchInLifecycle {
            ShareVisitStats.recordDailyVisit("show_count", "last_show_time")
            ShareVisitStats.recordDailyVisit(
                "export_enter_home_count",
                "last_export_enter_home_time"
            )
        }
    }

    private fun showBackHomeAd() {
        launchInLifecycle {
            // isAdReady is checked first so that takeAd is called only for this slot when an ad is
            // reported ready.
            if (AdManager.getInstance().isAdReady("share_ad_Interstitial")) {
                val result = AdManager.getInstance().takeAd("share_ad_Interstitial")
                // takeAd can still return null, and in that case no interstitial is shown.
                if (result != null) {
                    // The ad is shown with a null first argument and a broadcaster for the
                    // share_ad placement.
                    AdLoad.showInterstitialAd(
                        null,
                        result,
                        AdBroadcaster("share_ad")
                    )
                }
            }
        }
    }

    /**
     * Observes the stored VIP info and does nothing when the bean is null. It holds a strong
     * reference to the activity, so it must be registered with a lifecycle owner that ends with
     * the activity.
     */
    private class VipInfoObserver constructor(private val activity: HomeActivity) : Observer<GooglePayVipInfoBean?> {

        override fun onChanged(bean: GooglePayVipInfoBean?) {
            if (bean != null) {
                // The account-hold tip appears only when notificationType equals 5 and the bean
                // says it has not been shown yet.
                if (bean.notificationType == 5) {
                    if (!bean.hasShowAccountHoldTips) {
                        GooglePayAccountHoldWrap.service?.showAccountHoldTips(activity, activity.supportFragmentManager, bean)
                        // Persisting the shown flag on the IO dispatcher keeps the tip from
                        // reappearing on later emissions once the stored value is updated.
                        activity.lifecycleScope.launch(Dispatchers.IO) { GooglePayAccountHoldWrap.updateHasShowAccountHoldTips() }
                    }
                }

                // Every non-null emission triggers a VIP query and the subscription-management
                // call, whatever the notification type. Both wrapper calls are skipped when
                // service is null.
                activity.lifecycleScope.launch(Dispatchers.IO) { GooglePayManager.getInstance().queryIsVip() }
                GooglePayAccountHoldWrap.service?.openSubscriptionManagement(activity, bean)
            }
        }
    }
}
