package com.prirara.retouch.ui.dialog

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.ad.view.AdViewProvider
import app.ui.home.exit.HomeExitClickListener
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdResult
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R

/**
 * Exit prompt shown by the home screen when an exit ad is cached. It shows that native ad under
 * the question; cancel closes the prompt, confirm leaves the app.
 */
class ExitAppAdDialog : BaseDialogFragment() {

    private var adResult: AdResult.SuccessAdResult? = null

    override fun getLayoutId(): Int = R.layout.dialog_exit_app_ad

    override fun setupViews(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tv_content).text =
            getString(R.string.z100, getString(R.string.app_name))
        view.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        (activity as? HomeActivity)?.let {
            view.findViewById<AppCompatTextView>(R.id.tv_sure).setOnClickListener(HomeExitClickListener(it))
        }

        // Taking the ad removes it from the cache, so it is released here when the view goes.
        adResult = AdManager.getInstance().takeAd("exitapp_ad_native")
        val adView = adResult?.let {
            AdLoad.getNativeAdView(it, AdViewProvider(requireContext(), R.layout.layout_exit_app_native_ad).adView)
        }
        if (adView != null) {
            AdLoad.addAdView(view.findViewById<ViewGroup>(R.id.ll_ad_content), adView)
        }
    }

    override fun onDestroyView() {
        adResult?.let {
            AdLoad.destroy(it)
            adResult = null
        }
        super.onDestroyView()
    }
}
