/*
 * Runs the settings screen, routing taps on its rows to language, legal pages, purchase,
 * subscription management and two hidden gestures. onCreate wires every row to onClick, then loads
 * the VIP strategy to pick a product into subscriptionViewModel.selectedItem. A collector of that
 * item renders the trial and price text, and the pay row buys whatever item is selected at that
 * moment. The VIP card's visibility follows App's VIP flag at creation and after a successful
 * payment, and follows the result returned by the propaganda screen.
 */
package com.prirara.retouch.ui.activity.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import app.activity.contract.VipStringContract
import app.util.LongPressTouchListener
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.GotoUtil
import com.sysalor.common.util.StringUtil
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.activity.FestivalWebActivity
import com.prirara.retouch.ui.activity.SettingsLanguageActivity
import com.prirara.retouch.ui.activity.vip.BaseVipActivity
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.dialog.CopyRightDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseVipActivity(), View.OnClickListener {

    override fun getAnalysisId(): Int = R.string.anal_setting

    // 隐藏入口配置
    private val tapCountThreshold = 6
    /**
     * The window is measured on SystemClock.uptimeMillis, so it is unaffected by wall-clock
     * changes.
     */
    private val tapWindowMillis = 3000L
    /**
     * Holds the last six tap times, oldest at index 0. Slots still at their initial zero act as
     * taps at time zero, so fewer than six taps never open the dialog once uptime exceeds three
     * seconds.
     */
    private val tapTimestamps = LongArray(tapCountThreshold)

    /**
     * The contract turns the propaganda screen's result into a boolean, and the card is hidden
     * when that boolean says the user is VIP.
     */
    private val vipCardLauncher = registerForActivityResult(VipStringContract(VipPropagandaActivity::class.java)) { isVip ->
        findViewById<View>(R.id.cl_vip_card).visibility =
            if (!isVip) View.VISIBLE
            else View.GONE
    }

    override fun onClick(v: View) {
        // Any click that ClickUtil flags as a fast repeat for this view id within 500 ms is
        // dropped before the switch, including taps meant for the hidden version gesture.
        if (ClickUtil.isFastDoubleClick(v.id, 500L)) return
        when (v.id) {
            R.id.iv_back -> onBackPressed()
            R.id.cl_select_language -> startActivity(Intent(this, SettingsLanguageActivity::class.java))
            R.id.cl_privacy_policy -> {
                // An external browser is tried first, and any exception falls back to the in-app
                // web screen with the same URL and title passed as extras.
                try {
                    GotoUtil.openBrowser(this, getString(R.string.privacy_url))
                } catch (e: Exception) {
                    val title = getString(R.string.privacy_policy)
                    val url = getString(R.string.privacy_url)
                    Intent(this, FestivalWebActivity::class.java).apply {
                        putExtra("URL", url)
                        putExtra("TITLE", title)
                        startActivity(this)
                    }
                }
            }

            R.id.cl_user_agreement -> {
                try {
                    GotoUtil.openBrowser(this, getString(R.string.terms_of_service_url))
                } catch (e: Exception) {
                    val title = getString(R.string.terms_of_use)
                    val url = getString(R.string.terms_of_service_url)
                    Intent(this, FestivalWebActivity::class.java).apply {
                        putExtra("URL", url)
                        putExtra("TITLE", title)
                        startActivity(this)
                    }
                }
            }
            //隐藏入口，3秒内点击6次打开
            R.id.cl_version -> {
                // 记录单击时间；若最近 tapWindowMillis 内累计点击 tapCountThreshold 次，则弹出版权信息
                val now = SystemClock.uptimeMillis()
                // 滑动窗口记录，最多保留 tapCountThreshold 个时间戳
                System.arraycopy(tapTimestamps, 1, tapTimestamps, 0, tapTimestamps.size - 1)
                // Example: taps at 10000, 10500, 11000, 11500, 12000 and 12500 leave index 0 at
                // 10000, which is at least 12500 minus 3000, so the dialog opens. If the first tap
                // were at 9000 it would not. Each further fast tap while the window holds opens
                // another dialog.
                tapTimestamps[tapTimestamps.size - 1] = now

                // 检查窗口内的有效点击数
                if (tapTimestamps[0] >= now - tapWindowMillis) {
                    // Marked non-cancelable, so back or an outside touch will not dismiss it.
                    CopyRightDialog().apply {
                        setCancelable(false)
                    }.show(supportFragmentManager)
                }
            }
            // The contract's input is an empty string here; only the boolean result matters.
            R.id.cl_vip_card -> vipCardLauncher.launch("")
            R.id.cl_manage_subscription -> {
                // The remote config read and the purchase lookup run on the IO dispatcher, and
                // each UI step switches back to Main.
                lifecycleScope.launch(Dispatchers.IO) {
                    val manage = AppRemoteConfig.getInstance()
                        .getBoolean("subscription_manage_switch", true)
                    // When the remote switch is off, the in-app subscription screen opens instead
                    // of the store. A missing key defaults to true, which means the store path.
                    if (!manage) {
                        withContext(Dispatchers.Main) {
                            VipMainSubscriptionActivity.start(
                                this@SettingsActivity,
                                101140,
                                100
                            )
                        }
                        return@launch
                    }
                    // 查询当前订阅信息
                    val info = subscriptionViewModel.getVipPurchaseInfo()

                    // A purchase with a positive endTime gets a store link scoped to its product
                    // id and this package; otherwise the general subscriptions page is used.
                    val url = if (info != null && info.endTime > 0) {
                        String.format(
                            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                            info.productId,
                            this@SettingsActivity.applicationContext?.packageName
                        )
                    } else {
                        "https://play.google.com/store/account/subscriptions"
                    }

                    withContext(Dispatchers.Main) {
                        // The analytics event is logged only on the store path, not when the
                        // switch redirects to the in-app screen.
                        analysis(
                            this@SettingsActivity,
                            R.string.anal_setting,
                            R.string.anal_manager_subscription,
                            R.string.anal_click
                        )

                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                }
            }

            R.id.cl_pay -> {
                // Does nothing until the strategy load in onCreate has selected an item, or if no
                // matching product was found.
                subscriptionViewModel.selectedItem.value?.let {
                    pay(it.magiCutSkuDetail.sku, "subs")
                }
            }
        }
    }

    /**
     * Waits 400 ms, then re-reads App's VIP flag rather than assuming success made the user VIP.
     * The safe call skips the update if the view is not found.
     */
    override fun onPaySuccess() {
        lifecycleScope.launch {
            delay(400)
            findViewById<View>(R.id.cl_vip_card)?.apply {
                visibility =
                    if (App.getInstance().isVip) View.GONE
                    else View.VISIBLE
            }
        }
    }

    override fun onPayFailed() {
    }

    override fun onPayCancelled() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Mirrors the back arrow for right-to-left layouts, and resets it otherwise.
        if (AppUtil.isRtl()) {
            findViewById<ImageView>(R.id.iv_back).rotation = 180F
        } else {
            findViewById<ImageView>(R.id.iv_back).rotation = 0F
        }

        // Initial state only; later changes come from onPaySuccess and vipCardLauncher.
        findViewById<View>(R.id.cl_vip_card).apply {
            visibility =
                if (App.getInstance().isVip) View.GONE
                else View.VISIBLE
        }
        findViewById<View>(R.id.cl_vip_card).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_select_language).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_privacy_policy).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_version).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_pay).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_manage_subscription).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_version_info).text = AppUtil.getAppVersionName(this)

        // 长按语言入口 15 秒重置免费计划
        findViewById<ConstraintLayout>(R.id.cl_select_language).setOnTouchListener(
            LongPressTouchListener(
                findViewById(R.id.cl_select_language),
                Handler(),
                15000L,
                View.OnLongClickListener {
                    // The reset runs in a coroutine, and its analytics event is logged only after
                    // resetFreePlan returns. The listener itself returns false.
                    lifecycleScope.launch {
                        FreePlanInfoRepository.instance.resetFreePlan()
                        analysis(
                            this@SettingsActivity,
                            R.string.anal_reset_free_plan_success
                        )
                    }
                    false
                })
        )

        lifecycleScope.launch {
            // The strategy's try_free_vip_id chooses the product to preselect; if no product
            // matches, nothing is selected.
            val data = subscriptionViewModel.getVipStrategy()

            subscriptionViewModel.getVipProductBySkuId(data.try_free_vip_id)?.let {
                subscriptionViewModel.selectSubItem(it)
            }
        }

        lifecycleScope.launch {
            // Collects for the activity's lifecycle scope, so each new selection redraws the trial
            // and price text, and null values are skipped.
            subscriptionViewModel.selectedItem.collect {
                if (it != null) {
                    // INVISIBLE rather than GONE keeps the group's layout space when there is no
                    // trial.
                    findViewById<Group>(R.id.free_trial_group).visibility =
                        if (!it.magiCutSkuDetail.isFreeTrial) View.INVISIBLE
                        else View.VISIBLE
                    // tv_4 is only rewritten for trial products, so a non-trial selection keeps
                    // its previous text under the hidden group.
                    if (it.magiCutSkuDetail.isFreeTrial) {
                        val freeTrialDays =
                            StringUtil.parseDuration(it.magiCutSkuDetail.subFreeTrialPeriod)
                        findViewById<AppCompatTextView>(R.id.tv_4).text =
                            getString(R.string.remove_brush_vip_1, freeTrialDays)
                    }
                    val pricePair =
                        subscriptionViewModel.getSkuDisplayText(it.magiCutSkuDetail)
                    // Only the second part of the display pair is shown here.
                    findViewById<AppCompatTextView>(R.id.tv_tips).text = pricePair.second
                }

            }
        }
    }

}
