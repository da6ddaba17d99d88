/*
 * Shows a subscription offer as a panel docked at the bottom of the screen, built on
 * BaseVipActivity. On creation it preselects the product whose id comes from the VIP strategy's
 * try_free_vip_id. A collector on the view model's selectedItem then fills in the product text,
 * and for a free-trial product it reveals a radio button with the trial label. Tapping the pay
 * area buys whichever item is selected at that moment. A side icon starts a looping slide after
 * half a second, and its animator is kept in a field so the lifecycle callbacks can pause, resume
 * and cancel it.
 */
package com.prirara.retouch.ui.activity.vip

import com.android.billingclient.api.BillingClient
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.prirara.retouch.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class VipPromotionActivity: BaseVipActivity() {

    private var iconAnimator: ObjectAnimator? = null

    override fun onPaySuccess() {
        // A successful purchase reports RESULT_OK and closes the screen through the back-press
        // path.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onPayFailed(){

    }

    override fun onPayCancelled(){

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_vip_promotion)

        // Shown as a full-width panel docked at the bottom of the screen
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            super.onBackPressed()
        }

        findViewById<ConstraintLayout>(R.id.cl_pay).setOnClickListener {
            // If nothing has been selected yet, the tap does nothing; otherwise the item's sku is
            // bought as a SUBS subscription.
            subscriptionViewModel.selectedItem.value?.let {
                pay(it.magiCutSkuDetail.sku, BillingClient.SkuType.SUBS)
            }
        }

        // If the strategy's id matches no product, the selection is left untouched, so the texts
        // below stay unset until something else selects an item.
        lifecycleScope.launch {
            val strategy = subscriptionViewModel.getVipStrategy()
            val item = subscriptionViewModel.getVipProductBySkuId(strategy.try_free_vip_id)
            if(item != null){
                subscriptionViewModel.selectSubItem(item)
            }
        }

        launchInLifecycle {
            // Waits 500 ms before starting the icon animation.
            delay(500)
            animateRightIcon(this@VipPromotionActivity)
        }

        launchInLifecycle {
            subscriptionViewModel.selectedItem.collect { bean ->
                if (bean != null) {
                    val skuTexts =
                        subscriptionViewModel.getSkuDisplayText(bean.magiCutSkuDetail)
                    // The second text of the pair fills the product info, and the first becomes
                    // the trial option's label.
                    findViewById<AppCompatTextView>(R.id.tv_product_info).text = skuTexts.second
                    // The radio button is only ever made visible here, never hidden, so it stays
                    // shown once a free-trial product has been selected.
                    if(bean.magiCutSkuDetail.isFreeTrial){
                        findViewById<AppCompatRadioButton>(R.id.rbtn_4).visibility = View.VISIBLE
                        findViewById<AppCompatRadioButton>(R.id.rbtn_4).text = skuTexts.first
                    }
                }
            }
        }
    }

    override fun getAnalysisId(): Int =
        com.touchretouch.remove.photoretouch.retouch.R.string.anal_promotion

    override fun onDestroy() {
        super.onDestroy()
        iconAnimator?.cancel()
        iconAnimator = null
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the current position, so onResume can continue from it.
        iconAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when an animator exists and reports itself running.
        if(iconAnimator != null && iconAnimator?.isRunning == true){
            iconAnimator?.resume()
        }
    }

    override fun finish() {
        // Every call to finish reports RESULT_OK, including a close through the close button.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    companion object {
        /**
         * Slides the icon from its current translationX by the x33 dimension and back. For
         * example, from 0 with a dimension of d pixels it runs 0 to d in 350 ms, then d to 0 in
         * 350 ms, repeating forever as a 700 ms cycle.
         */
        private fun animateRightIcon(activity: VipPromotionActivity) {
            val icon = activity.findViewById<AppCompatImageView>(R.id.iv_right_icon)

            val startX = icon.translationX
            val targetX = startX + activity.resources.getDimension(com.sysalor.common.R.dimen.x33)

            // The animator is stored on the activity so that onPause, onResume and onDestroy can
            // control it.
            activity.iconAnimator = ObjectAnimator.ofFloat(
                activity.findViewById<AppCompatImageView>(R.id.iv_right_icon),
                "translationX",
                startX,
                targetX
            ).apply {
                duration = 350
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
                start()
            }
        }
    }
}
