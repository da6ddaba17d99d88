/*
 * Handles the export button. After the debounce and touch checks it requests
 * WRITE_EXTERNAL_STORAGE and then acts on the fragment's current status. Status 2 and status 3 log
 * a save event and export directly for VIP users. For other users, the fun VIP config for that
 * feature is given four callbacks: export, open the VIP page, show a rewarded ad, or open the VIP
 * page with a different second argument. Any other status logs a next event and moves on to the
 * replace-sky step.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ClickUtil
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.editor.R

internal class RemoveBrushFragmentInitClickView2(
    private val fragment: RemoveBrushFragment
) : View.OnClickListener {
    /**
     * Export
     */
    override fun onClick(v: View) {
        if (ClickUtil.isFastDoubleClick(v.id, 600)) {
            return
        }
        if (fragment.isTouching()) {
            return
        }
        // All of the work happens in the first callback; the second callback is empty.
        PermissionServiceWrap.requestPermission(
            fragment.requireActivity(),
            "android.permission.WRITE_EXTERNAL_STORAGE",
            {
                when (fragment.currentStatus) {
                    2 -> {
                        fragment.context?.analysis(
                            R.string.anal_blemish,
                            R.string.anal_edit_picture,
                            R.string.anal_save,
                            R.string.anal_click
                        )
                        // VIP users export at once; only non-VIP users reach the coroutine that
                        // reads the fun VIP config.
                        if (BaseContext.instance.isVip()) {
                            fragment.export()
                        } else {
                            fragment.launch {
                                AdServiceWrap.getFunVipConfig().blemishremove.getVipSwitchType(
                                    {
                                        fragment.export()
                                    },
                                    {
                                        fragment.toVip(10125, 10086)
                                    },
                                    {
                                        // The rewarded ad is shown only when one is already cached
                                        // under vip_fun_config_ad; otherwise this path falls back
                                        // to the same toVip call as the second callback.
                                        if (AdManager.getInstance()
                                                .hasCachedAd("vip_fun_config_ad")
                                        ) {
                                            fragment.showRewarded(10125)
                                        } else {
                                            fragment.toVip(10125, 10086)
                                        }
                                    },
                                    {
                                        fragment.toVip(10125, 10088)
                                    }
                                )
                            }
                        }
                    }
                    3 -> {
                        fragment.context?.analysis(
                            R.string.anal_clone,
                            R.string.anal_edit_picture,
                            R.string.anal_save,
                            R.string.anal_click
                        )
                        // Unlike status 2, the VIP check here runs inside the launched coroutine,
                        // so even a VIP export happens from within the launched block.
                        fragment.launch {
                            if (BaseContext.instance.isVip()) {
                                fragment.export()
                            } else {
                                AdServiceWrap.getFunVipConfig().clonepicture.getVipSwitchType(
                                    {
                                        fragment.export()
                                    },
                                    {
                                        fragment.toVip(10126, 10086)
                                    },
                                    {
                                        // Same cached-ad fallback as status 2, with 10126 in place
                                        // of 10125 in every call.
                                        if (AdManager.getInstance()
                                                .hasCachedAd("vip_fun_config_ad")
                                        ) {
                                            fragment.showRewarded(10126)
                                        } else {
                                            fragment.toVip(10126, 10086)
                                        }
                                    },
                                    {
                                        fragment.toVip(10126, 10088)
                                    }
                                )
                            }
                        }
                    }
                    else -> {
                        // Any status other than 2 or 3 logs under the remove and next labels and
                        // goes on to the replace-sky step without exporting or checking VIP
                        // status.
                        fragment.context?.analysis(
                            R.string.anal_remove,
                            R.string.anal_edit_picture,
                            R.string.anal_next,
                            R.string.anal_click
                        )
                        fragment.toReplaceSky()
                    }
                }
            },
            {
            })
    }
}
