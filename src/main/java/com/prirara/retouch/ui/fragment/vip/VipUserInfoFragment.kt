/*
 * Shows the current VIP subscriber's membership status and links to subscription management in the
 * Play Store. initView registers the pay manager as a lifecycle observer, loads a rounded app
 * icon, then asks the view model for purchase info in a coroutine to fill in the renewal date. The
 * cancel-subscription link is underlined. When tapped, it reads the purchase info again to build a
 * store URL that names the product when an active purchase is known.
 */
package com.prirara.retouch.ui.fragment.vip

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.DateUtil
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.launch

class VipUserInfoFragment : BaseVipFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_product_en

    override fun getAnalysisResId(): Int = R.string.anal_pay

    override fun initView(view: View) {
        lifecycle.addObserver(GooglePayManager.getInstance())
        Glide.with(this)
            .load(R.mipmap.ic_launcher)
            .transform(RoundedCornersTransformation(resources.getDimension(R.dimen.x27).toInt(), 0))
            .into(requireView().findViewById<AppCompatImageView>(R.id.iv_icon))

        lifecycleScope.launch {
            val purchaseInfo = viewModel.getVipPurchaseInfo()
            // Uses the nullable view because the coroutine can resume after the fragment's view is
            // gone, in which case both text updates are skipped.
            this@VipUserInfoFragment.view?.findViewById<TextView>(R.id.tv_vip_title)?.setText(R.string.vip_lib_access_to_all_functions)
            // The renewal line is written only when an end time exists; with null info or an
            // endTime of 0 the tv_time view keeps its layout text.
            if (purchaseInfo != null && purchaseInfo.endTime > 0L) {
                this@VipUserInfoFragment.view?.findViewById<TextView>(R.id.tv_time)?.text = "${getString(R.string.renews_is)}${DateUtil.formatDate(purchaseInfo.endTime,
                    getString(R.string.vip_date_pattern))}"
            }
        }
        val intent = activity?.intent
        // Defaults to 0 when the extra is absent, and is null when there is no activity, so in
        // both cases the check below fails.
        val integer = intent?.getIntExtra("intent_click_position", 0)
        // The cancel-subscription entry is only shown when opened from this click position
        if (integer == 101140) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_cancel_subscription).visibility = View.VISIBLE
        }

        // Assigning flags replaces every flag the paint had with just the underline flag.
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel_subscription).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel_subscription).setOnClickListener {
            lifecycleScope.launch {
                // Stops if the fragment is detached, since a context is needed for the package
                // name and analytics.
                val context = context ?: return@launch
                val purchaseInfo = viewModel.getVipPurchaseInfo()
                // Example: an active purchase with productId p gives
                // ...subscriptions?sku=p&package= followed by this app's package. With no purchase
                // info, or an endTime of 0, the generic subscriptions page is used.
                val url = if (purchaseInfo != null && purchaseInfo.endTime > 0L) {
                    String.format(
                        "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                        purchaseInfo.productId,
                        context.packageName
                    )
                } else {
                    "https://play.google.com/store/account/subscriptions"
                }
                analysis(context, R.string.anal_vip_subscription_manager_click)
                val intent = Intent(Intent.ACTION_VIEW)
                // Restricts the intent to the Play Store app package, so the link opens there
                // rather than in a browser.
                intent.setPackage("com.android.vending")
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        }
    }

    override fun loadData() {
    }

    override fun onPaySucceeded() {
    }

    override fun onPayFailed() {
    }

    override fun onPayCancelled() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
