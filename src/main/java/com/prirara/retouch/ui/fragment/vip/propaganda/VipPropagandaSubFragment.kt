/*
 * Sets up a subscription promotion screen: it fills the welcome texts, plays a muted looping clip,
 * and after one second starts an endless sideways shake of an icon. Two coroutines work together.
 * One preselects the product named by the VIP strategy's first_open_app_pay_id. The other redraws
 * the free-trial and start labels each time the view model's selected item changes. The lifecycle
 * overrides pause and resume the video and the shake animator, and on destroy they cancel the
 * shake and clear GooglePayManager.
 */
package com.prirara.retouch.ui.fragment.vip.propaganda

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.sysalor.common.util.VideoUtil
import com.prirara.retouch.R
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.fragment.vip.BaseVipFragment
import kotlinx.android.synthetic.main.fragment_vip_propaganda.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class VipPropagandaSubFragment : BaseVipFragment() {

    override fun getLayoutId() = R.layout.fragment_vip_propaganda

    override fun getAnalysisResId() = R.string.anal_propaganda

    override fun initView(rootView: View) {
        tv_welcome.text =
            getString(R.string.z103, getString(R.string.app_name))
        tv_2.text =
            getString(R.string.z102, getString(R.string.app_name))

        video_view.mute()
        video_view.setVideoURI(
            VideoUtil.getRawVideoUri(
                requireContext(),
                R.raw.video_home_fun_remove
            )
        )
        video_view.start()

        // The shake starts only after the delay, so animator stays null until then and the
        // lifecycle methods reach it through safe calls.
        lifecycleScope.launch {
            delay(1000)
            startIconShake()
        }
        launchInLifecycle {
            // When selectedItem is null, nothing is collected and the labels keep their layout
            // text. Of the display pair, first goes to the trial label and second to the start
            // description.
            viewModel.selectedItem?.collect {
                it?.let {
                    val skuDisplayMap = viewModel.getSkuDisplayText(it.magiCutSkuDetail)
                    tv_free_trial?.let { view -> view.isVisible = it.magiCutSkuDetail.isFreeTrial }
                    tv_free_trial?.text = skuDisplayMap.first
                    tv_start_desc?.text = skuDisplayMap.second
                }
            }
        }

        launchInLifecycle {
            val vipStrategyBean = viewModel.getVipStrategy()
            // If no product matches the strategy's sku id, nothing is selected and the collector
            // above never updates.
            viewModel.getVipProductBySkuId(vipStrategyBean.first_open_app_pay_id)?.let {
                viewModel.selectSubItem(it)
            }
        }

        // The click listener gets 0 for the close button and 1 for the start button, along with
        // this fragment.
        iv_close.setOnClickListener(VipPropagandaClickListener(0, this))
        cl_start.setOnClickListener(VipPropagandaClickListener(1, this))
    }

    override fun onPaySucceeded() {
        (activity as? VipPropagandaActivity)?.onPaySuccess()
    }

    override fun onPayCancelled() {
        (activity as? VipPropagandaActivity)?.apply {
        }
    }

    override fun onPayFailed() {
        (activity as? VipPropagandaActivity)?.apply {
        }
    }

    override fun loadData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        GooglePayManager.getInstance().clear()
        // Cancelling and nulling the animator stops the infinite shake so it no longer drives the
        // icon view.
        animator?.cancel()
        animator = null
    }

    override fun onPause() {
        super.onPause()
        video_view.pause()
        animator?.pause()
    }

    override fun onResume() {
        super.onResume()
        video_view.resume()
        // A pause before the one-second delay finds animator still null, so nothing is resumed
        // here and the shake simply starts later.
        animator?.apply {
            if (isRunning) {
                resume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        video_view?.stop()
    }

    private var animator: ObjectAnimator? = null
    private fun startIconShake() {
        // The shake begins at the icon's current offset. Starting from 0 with a dimension of d
        // pixels, the icon moves 0→d→0 in 350 ms legs until cancelled.
        val value = iv_right_icon.translationX
        val dimension = resources.getDimension(R.dimen.x33)
        val translationX = ObjectAnimator.ofFloat(
            iv_right_icon, "translationX", value, value + dimension
        )
        translationX.duration = 350
        translationX.repeatCount = ObjectAnimator.INFINITE
        translationX.repeatMode = ObjectAnimator.REVERSE
        animator = translationX
        translationX.start()
    }
}
