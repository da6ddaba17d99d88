/*
 * Shows a full-screen remove-ads subscription prompt whose button text follows the view model's
 * selected subscription item. In onCreate, one coroutine collects the selected item into the start
 * button and its description. A second looks up the strategy's free-trial product and selects it,
 * which feeds that collector. Tapping the start area pays for whatever item is selected at that
 * moment, and a successful payment returns RESULT_OK and closes with a fade. An endlessly
 * reversing animator nudges the arrow icon sideways and follows the activity's pause and resume.
 */
package com.prirara.retouch.ui.activity.vip

import androidx.core.view.isVisible
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prirara.retouch.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

class VipRemoveAdTipsActivity : BaseVipActivity() {

    private var tipAnimator:ObjectAnimator? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // No enter animation and an alpha-out exit, so every close path here (back, close button,
        // payment success) fades out.
        overridePendingTransition(0, com.touchretouch.remove.photoretouch.retouch.R.anim.anim_alpha_out)
    }

    override fun getAnalysisId() = com.sysalor.common.R.string.anal_remove_ad

    /**
     * Failure and cancel do nothing, leaving the prompt open.
     */
    override fun onPayFailed() {
    }

    override fun onPayCancelled() {
    }

    override fun onPaySuccess() {
        launchInLifecycle {
            // Waits 200 ms, then sets RESULT_OK before closing so the caller receives the success
            // result.
            delay(200)
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_vip_remove_ad_tips)
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        // Forces the window to fill the screen in both directions.
        window.setLayout(MATCH_PARENT, MATCH_PARENT)
        launchInLifecycle {
            subscriptionViewModel.selectedItem.collect {
                if(null != it){
                    // The returned pair's first value is the button text for free-trial SKUs only.
                    // The second value is always shown as the description.
                    val subscriptionPriceAndCycleData = subscriptionViewModel.getSkuDisplayText(it.magiCutSkuDetail)
                    if(it.magiCutSkuDetail.isFreeTrial){
                        val tv = findViewById<AppCompatTextView>(R.id.tv_start)
                        tv?.text = subscriptionPriceAndCycleData.first
                    }else{
                        findViewById<AppCompatTextView>(R.id.tv_start)?.text = getString(com.sysalor.common.R.string.get_it)
                    }

                    findViewById<AppCompatTextView>(R.id.tv_start_desc)?.text = subscriptionPriceAndCycleData.second
                    findViewById<AppCompatTextView>(R.id.tv_start_desc)?.let { desc ->
                        desc.isVisible = true
                    }
                }
            }
        }

        // Animates between the icon's current translationX and that plus the x10 dimension; with a
        // start of 0 and an offset of 10px it slides 0→10 in 350 ms, then back, forever.
        val startX = findViewById<AppCompatImageView>(R.id.iv_right_icon).translationX
        val offset = resources.getDimension(com.sysalor.common.R.dimen.x10)
        tipAnimator = ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.iv_right_icon),
            "translationX",
            startX,
            startX + offset).apply {
            duration = 350
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
        }
        tipAnimator?.start()

        launchInLifecycle {
            val vipStrategy = subscriptionViewModel.getVipStrategy()
            val tryFreeVipId = vipStrategy.try_free_vip_id
            // A null lookup leaves the selection unchanged.
            subscriptionViewModel.getVipProductBySkuId(tryFreeVipId)?.also {
                subscriptionViewModel.selectSubItem(it)
            }
        }

        //点击开始
        findViewById<ConstraintLayout>(R.id.cl_start).setOnClickListener {
            launchInLifecycle {
                // Reads the current value once, so a tap with nothing selected starts no payment.
                subscriptionViewModel.selectedItem?.value?.let { subs ->
                    pay(subs.magiCutSkuDetail.sku,"subs")
                }
            }
        }

        //点击关闭按钮
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { onBackPressed() }
    }

    override fun onPause() {
        super.onPause()
        tipAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only while the animator still reports itself running.
        if(tipAnimator?.isRunning == true){
            tipAnimator?.resume()
        }
    }
}
