/*
 * Shows a download progress bar next to an ad in a dialog, and closes itself once the progress
 * reaches 100. When the view is created, it reads the ad placement from the arguments and takes a
 * ready ad for that placement. It binds the ad to a layout through DownloadAdViewConverter and
 * adds it to the ad_view container. The host feeds progress through setProgress; at 100 the dialog
 * waits one second, dismisses and calls onConfirmListener. Teardown has two steps: onDestroyView
 * removes the ad view from the container, then onDestroy releases the ad itself.
 */
package com.sysalor.material.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdResult
import com.sysalor.material.R
import com.sysalor.material.adapter.GlideImageLoader
import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder
import kotlinx.android.synthetic.main.material_layout_dialog_material_download_ad.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DownloadMaterialAdDialog : DialogFragment() {

    /**
     * Ad taken in onViewCreated; null when none was available or once onDestroy has released it.
     */
    private var adResult:AdResult.SuccessAdResult? = null

    /**
     * Placement key from the AD_PLACEMENT argument, empty when that argument is missing.
     */
    private var adPlacement = ""

    /**
     * Runs once the download has finished and the dialog closes by itself (not on iv_close).
     */
    var onConfirmListener: (() -> Unit)? = null

    fun setProgress(progress:Int) {
        view?.findViewById<ProgressBar>(R.id.progess)?.progress = progress
        // Only exactly 100 schedules the close; any other value just moves the bar.
        if (progress == 100) {
            // Close the dialog shortly after the download has finished
            lifecycleScope.launch {
                // The coroutine runs in the fragment's lifecycle scope, so if the fragment is
                // destroyed within this second, the dismiss and the listener call never run.
                delay(1000)
                dismiss()
                onConfirmListener?.invoke()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.material_layout_dialog_material_download_ad, container, false)
    }

    /**
     * The taken ad is released before super. Clearing adResult means the release runs once.
     */
    override fun onDestroy() {
        adResult?.let {
            AdLoad.destroy(it)
            adResult = null
        }
        super.onDestroy()
    }

    // The ad view is removed while the view, which holds ad_view, still exists.
    override fun onDestroyView() {
        AdLoad.removeAdView(ad_view)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adPlacement = arguments?.getString("AD_PLACEMENT") ?: ""

        iv_close.setOnClickListener {
            dismiss()
        }

        progess.isEnabled = false

        val adContentView = DownloadAdViewConverter(requireContext(), R.layout.material_download_material_ad).adView

        // takeAd may yield null; then no ad view is built and ad_view stays empty.
        adResult = AdManager.getInstance().takeAd(adPlacement)
        val adView = adResult?.let { AdLoad.getAdView(it, adContentView) }
        if (adView != null) {
            AdLoad.addAdView(ad_view, adView)
        }
    }

    /**
     * Maps views of the inflated ad layout onto adView's fields: title, description,
     * call-to-action button, the whole item as content, a media container, and a Glide-based image
     * loader.
     */
    class DownloadAdViewConverter(context: Context, layout: Int) : AdItemHolder(context, layout) {
        override fun setAdViewConvert(baseViewHolder: ViewHolder) {
            adView.titleView = baseViewHolder.findView(R.id.tv_ad_title)

            adView.titleDescView = baseViewHolder.findView(R.id.tv_ad_title_desc)

            adView.callActionView = baseViewHolder.findView(R.id.btn_call_action)

            adView.contentView = baseViewHolder.itemView

            adView.mediaViewContent = baseViewHolder.findView(R.id.fl_ad_media_container) as ViewGroup

            adView.imageLoader = GlideImageLoader()
        }
    }
}
