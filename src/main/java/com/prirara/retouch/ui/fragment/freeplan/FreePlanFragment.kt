/*
 * Shows a free-plan screen that switches between three exclusive panels (no network, free plan,
 * VIP) based on stored plan info, connectivity and VIP status. switchStatusInfo works out a status
 * code and pushes it into statusViewModel, whose LiveData is observed through TipsTypeObserver,
 * while showStatus maps a code to panel visibility. A Room live query on the freeplaninfobean
 * table is observed through PlanInfoObserver for the lifetime of the view. A connectivity receiver
 * is registered in each onResume and released in onPause, and each resume also re-checks VIP
 * status for non-VIP users.
 */
package com.prirara.retouch.ui.fragment.freeplan

import android.content.IntentFilter
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.room.RoomSQLiteQuery
import app.activity.contract.VipStringContract
import app.source.FreePlanInfoDaoImpl
import app.source.FreePlanInfoQueryCallable
import app.ui.freeplan.FreePlanClickListener
import app.ui.freeplan.FreePlanRefreshListener
import app.ui.freeplan.PlanInfoObserver
import app.ui.freeplan.TipsTypeObserver
import app.viewmodel.network.NetworkViewModel
import com.sysalor.common.util.NetworkUtil
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.db.bean.FreePlanInfoBean
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.freeplan.FreePlanInfoRepository
import com.prirara.retouch.service.NetworkConnectChangedReceiver
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.ui.base.BaseFragment
import com.prirara.retouch.viewmodels.freeplan.FreePlanViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import com.prirara.retouch.db.AppDatabase

class FreePlanFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment in that activity sees the same
     * FreePlanViewModel instance.
     */
    private val freePlanViewModel by activityViewModels<FreePlanViewModel>()
    /**
     * Scoped to this fragment; internal so the listener and observer classes in the same module
     * can reach it.
     */
    internal val statusViewModel by viewModels<NetworkViewModel>()
    /**
     * Registered as a field initializer because the result contract must be set up before the
     * fragment is created; whatever the subscription screen returns, the status is recomputed.
     */
    internal val vipLauncher = registerForActivityResult(
        VipStringContract(VipMainSubscriptionActivity::class.java)
    ) {
        switchStatusInfo()
    }
    /**
     * Non-null only between onResume and onPause.
     */
    private var networkReceiver: NetworkConnectChangedReceiver? = null

    /**
     * A weekly plan and any other plan use different format strings, each filled with
     * availableCount; isSelected on the title mirrors availableStatus().
     */
    internal fun updatePlanTitle(info: FreePlanInfoBean) {
        val availableCount = info.availableCount()
        if (info.isWeek) {
            view?.findViewById<AppCompatTextView>(R.id.tv_free_plan_title)?.text =
                getString(com.sysalor.common.R.string.a085, availableCount)
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tv_free_plan_title)?.text =
                getString(com.sysalor.common.R.string.a102, availableCount)
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_free_plan_title)
            ?.isSelected  = info.availableStatus()

    }

    /**
     * Checks run in a fixed order and the first match wins: no stored info for a non-VIP user
     * gives NO_NET even when online, and no connectivity gives NO_NET even for a VIP user, so a
     * VIP user offline still sees the no-network panel. Only an online user reaches VIP, or NORMAL
     * if not VIP.
     */
    internal fun switchStatusInfo() {
        launchInLifecycle {          //无网络且无db
            val info = freePlanViewModel.fetchFreePlanInfo()
            if (info == null && !App.getInstance().isVip) {
                statusViewModel.setNetworkStatus(NETWORK_NO_NET)
            } else if (!NetworkUtil.isNetWorkAvailable(App.getInstance()))
                statusViewModel.setNetworkStatus(NETWORK_NO_NET)      //当前无网络
            else if (App.getInstance().isVip) {
                statusViewModel.setNetworkStatus(VIP)
            }

            else statusViewModel.setNetworkStatus(NETWORK_NORMAL)
        }
    }


    /**
     * 免费页面状态显示
     */
    internal fun showStatus(networkStatus: Int) {
        // Each known code shows exactly one of the three panels; any other value hides all three.
        when (networkStatus) {
            NETWORK_NO_NET -> {   //无网络
                Timber.tag("提示内容").d("无网络")
                view?.findViewById<View>(R.id.cl_status_no_net)?.isVisible = true
                view?.findViewById<View>(R.id.cl_status_normal)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_vip)?.isVisible = false
            }
            NETWORK_NORMAL -> {  //免费计划
                Timber.tag("提示内容").d("免费计划")
                view?.findViewById<View>(R.id.cl_status_no_net)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_normal)?.isVisible = true
                view?.findViewById<View>(R.id.cl_status_vip)?.isVisible = false

            }
            VIP -> { //会员页面
                view?.findViewById<View>(R.id.cl_status_no_net)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_normal)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_vip)?.isVisible = true
            }
            else -> {
                Timber.tag("提示内容").d("其他")
                view?.findViewById<View>(R.id.cl_status_no_net)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_normal)?.isVisible = false
                view?.findViewById<View>(R.id.cl_status_vip)?.isVisible = false
            }
        }
    }

    override fun getLayoutId(): Int = com.touchretouch.remove.photoretouch.retouch.R.layout.fragment_free_plan

    override fun initView(rootView: View) {
        // Retry shows a progress spinner for a fixed wait, then restores the button and recomputes
        // the status.
        view?.findViewById<ConstraintLayout>(R.id.cl_retry)?.setOnClickListener {
            view?.findViewById<AppCompatTextView>(R.id.tv_net_title)
                ?.text = getString(com.sysalor.common.R.string.a122)
            launchInLifecycle {
                val info = freePlanViewModel.fetchFreePlanInfo()
                view?.findViewById<ConstraintLayout>(R.id.cl_retry)?.setVisibility(View.INVISIBLE)
                view?.findViewById<ProgressBar>(R.id.pb_retry)
                    ?.setVisibility(View.VISIBLE)
                // With no stored info, the remote config and a plan request are started and the
                // wait is 5000 ms; otherwise it is 2000 ms. These delays do not wait on the
                // requests themselves.
                if (info == null) {
                    RemoteConfig.getInstance().fetchConfig()//拉取参数配置
                    freePlanViewModel.updateUserIdAndFreePlan() //开始请求
                    delay(5000)
                } else {
                    delay(2000)
                }
                view?.findViewById<AppCompatTextView>(R.id.tv_net_title)
                    ?.text = getString(com.sysalor.common.R.string.a121)
                view?.findViewById<ConstraintLayout>(R.id.cl_retry)?.setVisibility(View.VISIBLE)
                view?.findViewById<ProgressBar>(R.id.pb_retry)?.setVisibility(View.INVISIBLE)
                switchStatusInfo()
                // The title uses the info read before the wait, so it is only updated when that
                // first read returned something.
                info?.apply {
                    updatePlanTitle(this)
                }
            }
        }
        view?.findViewById<View>(R.id.cl_status_normal)
            ?.setOnClickListener(FreePlanClickListener(this))

        // Live query of the stored free plan info
        val freePlanInfoDao = AppDatabase.getInstance(App.instance).freePlanInfoDao as FreePlanInfoDaoImpl
        // Zero bind arguments because the SQL has no placeholders.
        val query = RoomSQLiteQuery.acquire("select * from freeplaninfobean", 0)
        // With inTransaction false, the callable is re-run whenever the freeplaninfobean table is
        // invalidated, and binding to viewLifecycleOwner ends observation when the view is
        // destroyed.
        freePlanInfoDao.database.invalidationTracker
            .createLiveData(arrayOf("freeplaninfobean"), false, FreePlanInfoQueryCallable(freePlanInfoDao, query))
            .observe(viewLifecycleOwner, PlanInfoObserver(this))
        // Every status the view model emits reaches TipsTypeObserver while the view exists.
        statusViewModel.networkStatus.observe(viewLifecycleOwner, TipsTypeObserver(this))
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the field after unregistering keeps a later onPause from unregistering the same
        // receiver twice.
        networkReceiver?.let {
            activity?.unregisterReceiver(it)
            networkReceiver = null
        }
        launchInLifecycle {
            val info = freePlanViewModel.fetchFreePlanInfo()
            info?.apply {
                App.getInstance()
                availableCount()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A fresh receiver is built on every resume, with its listener pointing back at this
        // fragment.
        networkReceiver = NetworkConnectChangedReceiver().apply {
            networkListener = FreePlanRefreshListener(this@FreePlanFragment)
        }
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        activity?.registerReceiver(networkReceiver!!, filter)
        // Only non-VIP users query purchase status and then recompute the panel; VIP users keep
        // the current status.
        lifecycleScope.launch {
            if (!App.getInstance().isVip) {
                val instance = GooglePayManager.getInstance()
                instance.queryIsVip()
                switchStatusInfo()
            }
        }
    }

    /**
     * Codes passed through statusViewModel and read by showStatus.
     */
    companion object {
        private const val NETWORK_NO_NET = 1
        private const val NETWORK_NORMAL = 2
        private const val VIP = 3
    }
}
