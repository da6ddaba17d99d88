/*
 * Shows a full-screen subscription free-trial screen that preselects a product from the VIP
 * strategy, shows its price texts, and starts a subscription purchase when the start area is
 * tapped. onCreate starts three lifecycle coroutines. One waits, then starts a looping icon nudge.
 * One collects the view model's selected item and fills the info texts. One looks up the trial
 * product id and selects that product, which feeds the collector. Among the pay callbacks, only
 * success acts: it closes the screen after a short delay.
 */
package com.prirara.retouch.ui.activity.vip

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.android.billingclient.api.BillingClient
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

/**
 * 订阅免费试用
 */
class VipFreeTrialActivity : BaseVipActivity() {

    /**
     * Set only by startRightIconAnimation, about 500 ms after onCreate, so it stays null until
     * then and every lifecycle use goes through a safe call.
     */
    private var animator: ObjectAnimator? = null
    override fun getAnalysisId(): Int = R.string.anal_free_trial


    /**
     * The close button and purchase success both end here, closing with no enter animation and an
     * alpha fade-out.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.anim_alpha_out)
    }

    override fun onPayCancelled() {
    }

    override fun onPayFailed() {
    }
    override fun onPaySuccess() {
        launchInLifecycle {
            delay(500)
            onBackPressed()
        }
    }


    /**
     * Moves the icon from its current translationX to that value plus the x33 dimension and back,
     * forever. For example, if the dimension is 20 px and x is 0, the icon goes 0 to 20 px in 350
     * ms, then 20 back to 0, and repeats.
     */
    private fun startRightIconAnimation() {
        val iv = findViewById<ImageView>(R.id.iv_right_icon)
        val x: Float = iv.translationX // 获取iv的位置属性
        val translation = resources.getDimension(com.sysalor.common.R.dimen.x33)

        val rotateXAnimator = ObjectAnimator.ofFloat(
            findViewById<AppCompatImageView>(R.id.iv_right_icon), "translationX",
            x, (x + translation)
        )

        rotateXAnimator.duration = 350
        rotateXAnimator.repeatMode = ObjectAnimator.REVERSE
        rotateXAnimator.repeatCount = ObjectAnimator.INFINITE

        this@VipFreeTrialActivity.animator = rotateXAnimator
        rotateXAnimator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_free_trial)

        // Stretches the window to fill the screen in both directions.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lifecycle.addObserver(GooglePayManager.getInstance())
        launchInLifecycle {
            delay(500)
            startRightIconAnimation()
        }
        launchInLifecycle {
            // If selectedItem is null, nothing is collected and this coroutine just ends; null
            // emissions are skipped. The first text goes to the trial info line, which shows only
            // for free-trial SKUs; the second text is always made visible.
            subscriptionViewModel.selectedItem?.collect {
                it?.let {
                    val pair = subscriptionViewModel.getSkuDisplayText(it.magiCutSkuDetail)
                    findViewById<AppCompatTextView>(R.id.tv_free_trial_info).apply {
                        text = pair.first
                        visibility = if (it.magiCutSkuDetail.isFreeTrial){
                            View.VISIBLE
                        }else{
                            View.GONE
                        }
                    }
                    findViewById<AppCompatTextView>(R.id.tv_start_desc).apply {
                        text = pair.second
                        isVisible = true
                    }
                }
            }
        }

        launchInLifecycle {
            val vipStrategy = subscriptionViewModel.getVipStrategy()
            val tryFreeVipId = vipStrategy.try_free_vip_id

            // When no product matches try_free_vip_id, nothing is selected, so the texts keep
            // their layout values and tapping start buys nothing.
            val product = subscriptionViewModel.getVipProductBySkuId(tryFreeVipId)
            if (product != null) {
                subscriptionViewModel.selectSubItem(product)
            }
        }

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<ConstraintLayout>(R.id.cl_start).setOnClickListener {
            launchInLifecycle {
                // Reads the selection at tap time and buys it as a subscription.
                subscriptionViewModel.selectedItem?.value?.let { productInfo ->
                    pay(productInfo.magiCutSkuDetail.sku, BillingClient.SkuType.SUBS)
                }
            }
        }
        changeTextStyle()

    }

    /**
     * Inserts the free string into the z104 template, then colors that word and enlarges it to 20
     * dp, since the final argument marks the size as density-independent.
     */
    private fun changeTextStyle() {
        val free = getString(com.sysalor.common.R.string.free)
        val text = getString(com.sysalor.common.R.string.z104, free)

        val span = SpannableStringBuilder(text)
        val startIndex = if (text.indexOf(free) < 0) 0 else text.indexOf(free)
        val endIndex = text.indexOf(free) + free.length
        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_3973ff)),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        span.setSpan(AbsoluteSizeSpan(20, true), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        span.replace(startIndex, endIndex, getString(com.sysalor.common.R.string.free))

        findViewById<AppCompatTextView>(R.id.tv_desc).text = span
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the infinite repeat, so it does not keep driving the view after the
        // activity is gone.
        animator?.cancel()
        animator = null
    }

    override fun onPause() {
        super.onPause()
        animator?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only an animator that has started and still reports running; before the delayed
        // start, animator is null and nothing happens.
        if (animator?.isRunning == true) {
            animator?.resume()
        }

    }

}
