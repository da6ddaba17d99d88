/*
 * Handles the save click in the adjust screen and branches on fragment.funMode. In HSL mode it
 * logs analytics and closes at once when the HSL settings match adjustParams or the user is VIP.
 * Otherwise the VIP config chooses between closing, the VIP page, a rewarded ad or a promotion
 * screen. Curve mode hides the tone curve view before showing the function panel.
 */
package com.sysalor.editor.fragment.adjust

import android.view.View
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.view.curve.ToneCurveView

class TopViewClickListener(private val fragment: AdjustFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Clicks made while a touch is in progress are dropped, not queued.
        if (fragment.isTouching()) {
            return
        }
        fragment.launch {
            // 1: tone curve, 2: HSL
            when (fragment.funMode) {
                2 -> {//saveHslClick
                    fragment.context?.analysis(
                        R.string.anal_com_editor_adjust_hsl,
                        R.string.anal_save_click1,
                    )
                    // When both values are null the equality holds, but the null check makes the
                    // click fall through to the VIP checks.
                    val adjustParamsHslParams = fragment.adjustParams?.hslParams
                    if (adjustParamsHslParams == fragment.hslParams
                            && adjustParamsHslParams != null) {
                        fragment.showFunPanel()
                        fragment.funAdapter?.unSelect(2)
                        return@launch
                    }
                    if (BaseContext.instance.isVip()) {
                        fragment.showFunPanel()
                        fragment.funAdapter?.unSelect(2)
                        return@launch
                    }
                    val vipConfig = AdServiceWrap.getFunVipConfig()
                    // getVipSwitchType picks which of the four handlers runs. Only the first
                    // closes the panel directly.
                    vipConfig.hsl.getVipSwitchType(
                            {
                                fragment.showFunPanel()
                                fragment.funAdapter?.unSelect(2)
                            },
                            {
                                fragment.hslToVip(5001)
                            },
                            {
                                // The cache is checked under "vip_fun_config_ad". Without a cached
                                // ad, this handler sends the user to the VIP page like the second
                                // handler.
                                if (AdManager.getInstance().hasCachedAd("vip_fun_config_ad")) {
                                    fragment.showRewardDialog()
                                } else {
                                    fragment.hslToVip(5001)
                                }
                            },
                            {
                                // The 10060 value here is the same one showRewardDialog uses to
                                // fetch its ad config.
                                SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(
                                        fragment,
                                        10060,
                                        5002
                                )
                            }
                    )
                }
                1 -> {//saveCurveClick
                    fragment.context?.analysis(
                        R.string.anal_editor,
                        R.string.anal_adjust,
                        R.string.anal_curve,
                        R.string.anal_save_click1,
                    )
                    // requireView throws if the fragment has no view. The curve editor is hidden
                    // before item 1 is deselected.
                    val toneCurveView = fragment.requireView().findViewById<ToneCurveView>(R.id.tcv_curve)
                    toneCurveView.visibility = View.GONE

                    fragment.showFunPanel()
                    fragment.funAdapter?.unSelect(1)
                }
                else -> {
                    fragment.showFunPanel()
                }
            }
        }
    }
}
