package com.prirara.retouch.ui.activity.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirara.retouch.App
import com.prirara.retouch.adapter.vip.VipMainSubAdapter
import com.prirara.retouch.bean.vip.VipSubItemBean
import com.prirara.retouch.ui.fragment.vip.VipUserInfoFragment
import com.prirara.retouch.ui.fragment.vip.VipVideoHeaderFragment
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.flow.collect

/**
 * 主订阅页
 *
 * The video header sits on top, the user's subscription info below it, then the product list and
 * the pay button. The caller gets RESULT_OK once the user is VIP (purchase or restore); Back also
 * reports RESULT_OK through BaseVipActivity.
 */
class VipMainSubscriptionActivity : BaseVipActivity() {

    private val productAdapter = VipMainSubAdapter(mutableListOf())

    override fun getAnalysisId(): Int = R.string.anal_pay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_main_subscription)

        // After a recreation the fragment manager has already restored both fragments; only the
        // restore callback, which is not saved, has to be set again.
        val header = supportFragmentManager.findFragmentById(R.id.fl_header) as? VipVideoHeaderFragment
            ?: VipVideoHeaderFragment().also {
                supportFragmentManager.commit { replace(R.id.fl_header, it) }
            }
        header.restoreCallback = { isVip ->
            // A restored subscription closes the page just as a purchase does.
            if (isVip) {
                closeAsVip()
            }
        }
        if (supportFragmentManager.findFragmentById(R.id.fl_user_info) == null) {
            supportFragmentManager.commit { replace(R.id.fl_user_info, VipUserInfoFragment()) }
        }

        findViewById<RecyclerView>(R.id.rv_product).apply {
            layoutManager = LinearLayoutManager(this@VipMainSubscriptionActivity)
            adapter = productAdapter
        }
        productAdapter.setOnItemClickListener { _, _, position ->
            subscriptionViewModel.selectSubItem(productAdapter.getItem(position))
        }

        // The view model selects the product the strategy flags, so the list arrives with its
        // selection already set.
        launchInLifecycle {
            productAdapter.setList(subscriptionViewModel.getMainSubscriptionVipProductLists())
            showSelection(subscriptionViewModel.selectedItem.value)
        }

        launchInLifecycle {
            subscriptionViewModel.selectedItem.collect { item ->
                if (item != null) {
                    showSelection(item)
                    val texts = subscriptionViewModel.getSkuDisplayText(item.magiCutSkuDetail)
                    findViewById<AppCompatTextView>(R.id.tv_start).text = texts.first
                    findViewById<AppCompatTextView>(R.id.tv_start_desc).text = texts.second
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.cl_start).setOnClickListener {
            // Until the products have loaded nothing is selected and the tap does nothing.
            subscriptionViewModel.selectedItem.value?.let { item ->
                pay(item.magiCutSkuDetail.sku, "subs")
            }
        }
    }

    /**
     * Marks only the selected product in the list and rebinds the rows whose mark changed.
     */
    private fun showSelection(selected: VipSubItemBean?) {
        productAdapter.data.forEachIndexed { index, bean ->
            val isSelected = bean.magiCutSkuDetail.sku == selected?.magiCutSkuDetail?.sku
            if (bean.select != isSelected) {
                bean.select = isSelected
                productAdapter.notifyItemChanged(index)
            }
        }
    }

    private fun closeAsVip() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onPaySuccess() {
        // A pending purchase also reports success without making the user VIP; the page then
        // stays open.
        if (App.getInstance().isVip) {
            closeAsVip()
        }
    }

    override fun onPayFailed() {
    }

    override fun onPayCancelled() {
    }

    companion object {
        private const val INTENT_CLICK_POSITION = "intent_click_position"

        /**
         * Opens the page for a result. clickPosition is the analytics source (e.g. 101138) read
         * by BaseVipActivity and VipUserInfoFragment.
         */
        @JvmStatic
        fun start(activity: Activity, clickPosition: Int, requestCode: Int) {
            val intent = Intent(activity, VipMainSubscriptionActivity::class.java)
            intent.putExtra(INTENT_CLICK_POSITION, clickPosition)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startForResult(activity: Activity, clickPosition: Int, requestCode: Int) {
            start(activity, clickPosition, requestCode)
        }
    }
}
