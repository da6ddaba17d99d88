/*
 * Wraps the Play Billing client in one shared object that loads product details, starts purchases,
 * receives their results and rebuilds the user's VIP state from owned purchases. Creating the
 * instance builds the client and registers the subscription ids. The client must then be connected
 * through queryIsVip before any query or purchase can reach the store. pay stores the caller's
 * listener and the chosen id, then opens the store sheet. The store's answer comes back through
 * purchasesUpdatedListener, which reports to that listener and, for a paid purchase, starts
 * acknowledging, reporting and saving it in the background.
 */
package com.prirara.retouch.pay.google

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.appsflyer.AppsFlyerLib
import com.sysalor.ad.AdConfigure
import com.sysalor.common.util.ListUtil
import com.sysalor.googlepay.api.ProductType
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.google.firebase.analytics.FirebaseAnalytics
import com.prirara.retouch.App
import com.prirara.retouch.bean.vip.PurchasesBean
import com.prirara.retouch.service.vip.wrap.GooglePayAccountHoldWrap
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.ad.core.state.vip.AdVipState
import lib.pay.google.billing.model.MagiCutSkuDetail
import lib.pay.google.billing.model.callback.PayResultListener
import timber.log.Timber

/**
 * The constructor is private, so getInstance is the only way to obtain the manager, and all
 * callers share the same client, listener and current id.
 */
class GooglePayManager private constructor() : LifecycleObserver {

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * build a single manager and a single billing client.
         */
        private val instanceLazy = lazy {
            GooglePayManager()
        }

        fun getInstance(): GooglePayManager {
            return instanceLazy.value
        }
    }

    /**
     * Assigned in init through createGoogleBiliingInstance, so every method below can use it
     * without a null check.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Launched work runs on the main dispatcher; each billing call below moves itself to
     * Dispatchers.IO through withContext.
     */
    private var coroutineScope: CoroutineScope = MainScope()

    /**
     * Only one listener is held at a time; each pay call replaces it, and clear sets it to null.
     */
    private var billingListener: PayResultListener? = null

    private var subSkuList: MutableList<String> = ArrayList()

    private var inAppSkuList: MutableList<String> = ArrayList()

    /**
     * Set by pay and used as the reported id when a result carries no purchase, such as a cancel
     * or an error.
     */
    private var currentSkuId: String = ""

    /**
     * Every purchase flow started by launchBillingFlow ends here, because init registers this
     * object as the client's only purchases listener.
     */
    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
            Timber.tag("谷歌支付").d("支付回调:code:${billingResult.responseCode}, message:${billingResult.debugMessage}")
            // Response codes are mapped to listener results: -2 and -1 report 2, 1 reports 1, 0
            // reports 0 or 1 depending on the list, and any other code reports -1.
            when (billingResult.responseCode) {
                -2, -1 -> {
                    this@GooglePayManager.billingListener?.onPayResult(
                        2,
                        billingResult.debugMessage,
                        this@GooglePayManager.currentSkuId
                    )
                }
                0 -> {
                    if (list != null && list.isNotEmpty()) {
                        list.forEach {
                            Timber.tag("谷歌支付").d(
                                "购买成功:skuId:${it.skus[0]}," +
                                        "订单id:${it.orderId}"
                            )
                        }
                        // Only the first purchase in the list decides the outcome; any others are
                        // just logged above.
                        val purchase = list[0]
                        Timber.tag("谷歌支付").e(
                            "Purchases: 商品是否已确认购买：%s",
                            purchase.isAcknowledged
                        )
                        // A pending purchase also arrives with code 0 but is not paid yet, so VIP,
                        // ad and acknowledgement changes happen only in the PURCHASED state.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            //确认消费/购买
                            App.getApp().activateVip(true)
                            AdConfigure.instance.adEnabled = false
                            AdVipState.getInstance().setVip(true)
                            // Acknowledging and reporting run in the background, so the listener
                            // below is told of success before the acknowledgement finishes.
                            coroutineScope.launch {
                                onPurchaseConfirmed(purchase, billingResult)
                            }
                            this@GooglePayManager.billingListener?.onPayResult(
                                0,
                                billingResult.debugMessage,
                                purchase.skus[0]
                            )
                        } else {
                            // A purchase that is not yet PURCHASED still reports 0 with its id,
                            // but VIP is left unchanged.
                            this@GooglePayManager.billingListener?.onPayResult(
                                0,
                                billingResult.debugMessage,
                                purchase.skus[0]
                            )
                        }
                    } else {
                        // Code 0 with a null or empty list is reported as 1 against the id stored
                        // by pay.
                        this@GooglePayManager.billingListener?.onPayResult(
                            1,
                            billingResult.debugMessage,
                            this@GooglePayManager.currentSkuId
                        )
                    }

                }
                1 -> {
                    this@GooglePayManager.billingListener?.onPayResult(
                        1,
                        billingResult.debugMessage,
                        this@GooglePayManager.currentSkuId
                    )
                }
                else -> {
                    this@GooglePayManager.billingListener?.onPayResult(
                        -1,
                        billingResult.debugMessage,
                        this@GooglePayManager.currentSkuId
                    )
                }
            }
        }
    }

    /**
     * The billing client must be built before anything else touches billingClient. Only the
     * subscription list is filled here; the in-app list starts out empty.
     */
    init {
        // 创建时初始化对象
        createGoogleBiliingInstance()

        subSkuList.add("retounchleap.week.1.99")
        subSkuList.add("retouchleap.month.5.99_3")
        subSkuList.add("retouchleap.year.59.99_3")
    }

    /**
     * Runs on ON_DESTROY of any lifecycle this object is added to as an observer. It drops the
     * listener so the singleton stops holding it; the billing client stays alive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        Timber.tag("谷歌支付").d("LifeCycle On Destroy Clear Listener")
        this.billingListener = null
    }

    /**
     * Acknowledges first, then reports the purchase with the AppsFlyer id, and last hands a stored
     * record to the account-hold check.
     */
    private suspend fun onPurchaseConfirmed(purchase: Purchase, billingResult: BillingResult) {
        acknowledgePurchase(purchase)
        val orderId = purchase.orderId
        val productId = purchase.skus[0]
        val purchaseTime = purchase.purchaseTime
        val purchaseToken = purchase.purchaseToken
        val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(App.getApp())
        EnjoyStaInternal.getInstance().eventReportPurchase(
            orderId,
            productId,
            purchaseTime,
            purchaseToken,
            appsFlyerUID
        )

        // 入库
        val bean = GooglePayVipInfoBean()
        bean.setOrderId(purchase.orderId)
        bean.setProductId(purchase.skus[0])
        bean.setPurchaseTime(purchase.purchaseTime) // 为进行购物的时间戳
        bean.setPurchaseToken(purchase.purchaseToken) // 校验购物的唯一凭证
        // The record is always marked as a subscription, whatever kind of product was bought.
        bean.setProductType(ProductType.SUB_APP.productType)
        // A one-element list is passed, so only this purchase is checked here.
        GooglePayAccountHoldWrap.verifyPurchaseAccountHoldStatus(listOf(bean))
        Timber.tag("谷歌支付").e(
            "确认购买交易code :%s, msg: %s",
            billingResult.responseCode,
            billingResult.debugMessage
        )
    }

    /**
     * enablePendingPurchases lets the client deliver PENDING purchases; the listener above keeps
     * them from granting VIP.
     */
    private fun createGoogleBiliingInstance() {
        val app = App.getApp()
        billingClient = BillingClient.newBuilder(app)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    /**
     * Starts the connection only. The setup result is logged, and no retry happens after a
     * disconnect, so a later queryIsVip call must connect again.
     */
    private fun queryVipInfoList() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.tag("谷歌支付").d("谷歌支付响应码: %s", billingResult.responseCode)
                Timber.tag("谷歌支付").d("谷歌支付响应内容: %s", billingResult.debugMessage)
            }

            override fun onBillingServiceDisconnected() {
                Timber.tag("谷歌支付").d("谷歌链接断开")
            }
        })
    }

    /**
     * The acknowledge result is only logged; a failed response is not retried or passed on to the
     * caller.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase) {
        // A null token throws before any call to the store is made.
        val token = purchase.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")

        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
            .build()

        val ackPurchaseResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(acknowledgeParams)
        }
        Timber.tag("谷歌支付").d(
            "确认订阅交易:responseCode:" +
                    "${ackPurchaseResult.responseCode}, message:" +
                    "${ackPurchaseResult.debugMessage}"
        )
    }

    /**
     * Runs on IO, and the consume result is discarded, so callers cannot tell whether it
     * succeeded.
     */
    suspend fun consumePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }
    }

    /**
     * Does nothing visible when the product lookup returns null: no store sheet opens and the
     * listener is never called.
     */
    suspend fun pay(
        activity: Activity,
        skuId: String,
        productType: String,
        listener: PayResultListener?
    ) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApp())
        // Every payment attempt sets the Firebase user id to the statistics uuid first.
        firebaseAnalytics.setUserId(EnjoyStaInternal.getInstance().getUuid(true))
        val currentActivity: WeakReference<Activity> = WeakReference(activity)
        // The listener is stored before the lookup, so a late result from an earlier flow would
        // reach this new listener.
        this.billingListener = listener
        val skuDetails = this.queryGoogleSkuDetail(productType, skuId)
        // Set after the lookup finishes, so results for this flow report this id when no purchase
        // is returned.
        this.currentSkuId = skuId
        if (skuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

            // The payment-start event is logged with an empty value map, just before the sheet
            // opens.
            val eventValues = HashMap<String, Any?>()
            AppsFlyerLib.getInstance()
                .logEvent(App.getApp(), "initiate_payment", eventValues)

            // The activity is held only weakly, so the sheet opens only if the activity still
            // exists at this point.
            val asyncActivity = currentActivity.get()
            asyncActivity?.launchBillingFlow(billingFlowParams)
        }
    }

    /**
     * Passes the receiving activity as the host of the store sheet; the launch result is ignored.
     */
    private fun Activity.launchBillingFlow(params: BillingFlowParams) {
        billingClient.launchBillingFlow(this, params)
    }

    /**
     * Example: looking up one id the store does not know gives an empty list, so this returns
     * null.
     */
    suspend fun queryGoogleSkuDetail(productType: String, skuId: String): SkuDetails? {
        val skuDetailList = queryGoogleSkuDetails(productType, listOf(skuId))

        return if (ListUtil.isEmpty(skuDetailList)) {
            null
        } else skuDetailList[0]
    }

    /**
     * Never throws to the caller: a null details list and any exception both come back as an empty
     * list.
     */
    suspend fun queryGoogleSkuDetails(productType: String, skuTypeList: List<String>): List<SkuDetails> {
        val builder = SkuDetailsParams.newBuilder()
            .setSkusList(skuTypeList)
            .setType(productType)
        // Runs on IO because querySkuDetails suspends until the store replies.
        return withContext(Dispatchers.IO) {
            try {
                val result = billingClient.querySkuDetails(builder.build())
                result.skuDetailsList ?: ArrayList()
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }
    }

    /**
     * If the client is not ready, this only starts a connection and returns false, and it also
     * passes false to activateVip.
     */
    suspend fun queryIsVip(): Boolean {
        var vipFlag = false
        if (!billingClient.isReady) {
            Timber.tag("谷歌支付").d("queryIsVip:not Ready init")
            // Example: a first call on a fresh client reaches this branch, so a paid subscriber is
            // still reported as non-VIP until a later call finds the client ready.
            queryVipInfoList()
        } else {
            Timber.tag("谷歌支付").d("queryIsVip:isReady")
            //开启了自动续费
            val vipSubQueryPurchaseResultBean = billingClient.queryPurchasesAsync("subs")
            // A pending purchase is not paid yet, so only a purchased subscription counts.
            if (vipSubQueryPurchaseResultBean.purchasesList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                // True if at least one subscription in the result is PURCHASED; the log still
                // shows the sku of the first item in the list.
                vipFlag = true
                Timber.tag("谷歌支付").d("订阅的商品id:%s",
                    vipSubQueryPurchaseResultBean.purchasesList!![0].skus[0]
                )
            }

            val payAccountHold = GooglePayAccountHoldWrap.isAccountHoldStatus()
            // An active account hold forces the result to false, even when a purchased
            // subscription was found.
            vipFlag = if (payAccountHold) {
                false
            } else {
                vipFlag
            }
        }
        Timber.tag("谷歌支付").d("查询vip：$vipFlag")
        // activateVip gets the final flag on both the ready and the not-ready paths.
        App.getApp().activateVip(vipFlag)
        return vipFlag
    }

    /**
     * Gives null when the lookup returns nothing, and the first element when there is one.
     */
    suspend fun queryMagiCutSkuDetail(skuType: String, skuId: String): MagiCutSkuDetail? {
        return withContext(Dispatchers.IO) {
            val list = queryMagiCutSkuDetails(skuType, listOf(skuId))
            if (list.isEmpty()) null else list[0]
        }
    }

    /**
     * Keeps sku, price, title, description, micros price, trial period and billing period from
     * each detail; currency and introductory price are read but not copied.
     */
    suspend fun queryMagiCutSkuDetails(skuType: String, skuTypeList: List<String>): List<MagiCutSkuDetail> {
        return withContext(Dispatchers.IO) {
            val skuDetailList = queryGoogleSkuDetails(skuType, skuTypeList)
            if (skuDetailList.isEmpty()) {
                emptyList()
            } else {
                val list = ArrayList<MagiCutSkuDetail>()
                for (skuDetails in skuDetailList) {
                    val skuInfo =
                        MagiCutSkuDetail(skuDetails.sku, skuDetails.price, skuDetails.title, skuDetails.description)
                    val skuDetailsJson = skuDetails.priceCurrencyCode
                    val skuDetailsJson2 = skuDetails.priceAmountMicros
                    skuInfo.priceAmountMicros = skuDetailsJson2
                    skuInfo.subFreeTrialPeriod = skuDetails.freeTrialPeriod
                    skuInfo.subscriptionPeriod = skuDetails.subscriptionPeriod
                    val skuDetailsJson3 = skuDetails.subscriptionPeriod
                    val skuDetailsJson4 = skuDetails.introductoryPrice
                    val skuDetailsJson5 =
                        skuDetails.introductoryPriceAmountMicros
                    list.add(skuInfo)
                }
                list
            }
        }
    }

    /**
     * Uses whatever ids inAppSkuList holds at the time of the call.
     */
    suspend fun queryInAppSkuDetailsList(): List<MagiCutSkuDetail> {
        return withContext(Dispatchers.IO) {
            queryMagiCutSkuDetails("inapp", inAppSkuList)
        }
    }

    /**
     * Queries the three subscription ids that init added.
     */
    suspend fun querySubAppSkuDetailsList(): List<MagiCutSkuDetail> {
        return withContext(Dispatchers.IO) {
            queryMagiCutSkuDetails("subs", subSkuList)
        }
    }

    /**
     * Both queries for purchases run, and each unacknowledged subscription is acknowledged, before
     * this filter keeps only the subs rows.
     */
    suspend fun queryMySubPurchases(): List<PurchasesBean> {
        // 查询支付的记录
        val myPurchasesList = withContext(Dispatchers.IO) {
            queryMyPurchases()
        }
        val list = ArrayList<PurchasesBean>()
        myPurchasesList.forEach {
            if (it.productType == "subs") {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Same full query as queryMySubPurchases, so calling it also acknowledges pending subscription
     * acknowledgements as a side effect.
     */
    suspend fun queryMyInAppPurchases(): List<PurchasesBean> {
        val myPurchasesList = withContext(Dispatchers.IO) {
            queryMyPurchases()
        }
        val list = ArrayList<PurchasesBean>()
        myPurchasesList.forEach {
            if (it.productType == "inapp") {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Subscriptions come first and in-app purchases second in the returned list. Each row takes
     * its product id from the first sku of the purchase.
     */
    private suspend fun queryMyPurchases(): List<PurchasesBean> {
        val purchasesList = ArrayList<PurchasesBean>()
        val vipSubQueryPurchaseResultBean = billingClient.queryPurchasesAsync("subs")
        if (!vipSubQueryPurchaseResultBean.purchasesList.isNullOrEmpty()) {
            val purchases = vipSubQueryPurchaseResultBean.purchasesList!!
            for (purchase in purchases) {
                Timber.tag("谷歌支付").d("是否确认：%s", purchase.isAcknowledged)
                val productId = purchase.skus[0]
                val productType = "subs"
                val purchaseToken = purchase.purchaseToken
                val purchaseTime = purchase.purchaseTime
                val orderId = purchase.orderId

                //确认消费/购买
                if (!purchase.isAcknowledged) {
                    // Acknowledgements run one after another inside the loop, so each one finishes
                    // before the next purchase is read.
                    val acknowledgePurchaseResponseListener =
                        this.acknowledgePurchase(purchase)
                }
                purchasesList.add(
                    PurchasesBean(
                        productId,
                        purchaseTime,
                        productType,
                        purchaseToken,
                        orderId
                    )
                )
            }
        }
        // In-app purchases are listed without being acknowledged or consumed here.
        val vipInappQueryPurchaseResultBean = billingClient.queryPurchasesAsync("inapp")
        if (!vipInappQueryPurchaseResultBean.purchasesList.isNullOrEmpty()) {
            val list = vipInappQueryPurchaseResultBean.purchasesList!!
            for (purchase in list) {
                val productId = purchase.skus[0]
                val productType = "inapp"
                val purchaseToken = purchase.purchaseToken
                val purchaseTime = purchase.purchaseTime
                val orderId = purchase.orderId
                purchasesList.add(
                    PurchasesBean(
                        productId,
                        purchaseTime,
                        productType,
                        purchaseToken,
                        orderId
                    )
                )
            }
        }
        // Empty when neither query returns any purchases.
        return purchasesList
    }


}
