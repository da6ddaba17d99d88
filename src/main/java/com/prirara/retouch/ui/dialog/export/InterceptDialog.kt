/*
 * Decides whether a pending export may run, based on VIP status or the free plan. setupViews first
 * makes sure free-plan info exists and then calls toExport. VIP users, or users whose free plan is
 * available, export at once. Missing info shows an error and closes the dialog. Otherwise the VIP
 * promotion screen opens, and its result either exports or hands over to toExport2 for a final
 * check.
 */
package com.prirara.retouch.ui.dialog.export

import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.launcher.VipActivityLauncher
import com.sysalor.common.util.ToastUtil
import com.prirara.retouch.App
import com.prirara.retouch.ui.activity.vip.VipPromotionActivity
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.prirara.retouch.viewmodels.freeplan.FreePlanViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class InterceptDialog : BaseDialogFragment() {
    /**
     * Must be set before the view is set up, since setupViews reads it once; it is cleared in
     * onDestroyView.
     */
    var exportAction: (() -> Unit)? = null

    private val vipLauncher = VipActivityLauncher(this, VipPromotionActivity::class.java)

    private val viewModel: FreePlanViewModel by viewModels()

    private fun toExport(block: (() -> Unit)?) {
        if (App.instance.isVip) {
            block?.invoke()
        } else {
            lifecycleScope.launch {
                val u = viewModel.fetchFreePlanInfo()
                if (u == null) {
                    //异常
                    ToastUtil.shortTop(com.sysalor.common.R.string.a122)
                    dismiss()
                } else if (u.availableStatus()) {
                    block?.invoke()
                } else {
                    // A true result exports straight away; any other result rechecks the free plan
                    // in toExport2 rather than closing at once.
                    vipLauncher.launch("", ActivityResultCallback<Boolean> {
                        if (it) {
                            block?.invoke()
                        } else {
                            toExport2(block)
                        }
                    })
                }
            }
        }
    }

    /**
     * Exports only if freshly fetched info says the plan is available; null info or an unavailable
     * plan just closes the dialog.
     */
    private fun toExport2(block: (() -> Unit)?) {
        lifecycleScope.launch {//可用，点击取消
            val user = viewModel.fetchFreePlanInfo()
            if (user != null && user.availableStatus()) {
                block?.invoke()
            } else {
                dismiss()
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_export_intercept

    override fun isFullScreen() = true

    override fun setupViews(view: View) {
        lifecycleScope.launch {
            if (viewModel.fetchFreePlanInfo() == null) {
                // No free plan info yet: refresh it, waiting at most 5 seconds
                async(Dispatchers.IO) {
                    withTimeout(5000) {
                        viewModel.updateFreePlanInfoConfig()
                    }
                }.await()
            }
            // Runs only after any refresh above has finished, so toExport sees the updated info.
            toExport(exportAction)
        }
    }

    override fun onDestroyView() {
        exportAction = null
        super.onDestroyView()
    }

}
