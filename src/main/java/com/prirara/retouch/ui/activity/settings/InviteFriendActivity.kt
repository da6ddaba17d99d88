/*
 * Bottom-anchored sheet that offers two ways to get premium: share an AppsFlyer invite link, or
 * buy the subscription product picked by the VIP strategy. On create it requests an invite link
 * ahead of time and caches it in inviteLink. The invite button then shares the cached link, or
 * requests one and shares it when the callback arrives. The texts show a remote-config count, and
 * the product text follows selectedItem, which a coroutine sets from the strategy's
 * try_free_vip_id. A successful payment returns RESULT_OK and closes the screen.
 */
package com.prirara.retouch.ui.activity.settings

import com.sysalor.common.analytics.analysis
import com.android.billingclient.api.BillingClient
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.appsflyer.AppsFlyerLib
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import com.sysalor.common.util.SPUtil
import com.sysalor.common.util.ToastUtil
import com.prirara.retouch.R
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.activity.vip.BaseVipActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class InviteFriendActivity : BaseVipActivity() {

    /**
     * Cached result of fetchInviteLink. It stays null until the first non-null link arrives; after
     * that the invite button shares it without another request.
     */
    private var inviteLink: String? =null

    override fun onPaySuccess() {
        // After a short wait, reports RESULT_OK before closing, so a caller that started this
        // screen for a result can tell that a purchase went through.
        launchInLifecycle {
            delay(200)
            setResult(RESULT_OK)
            onBackPressed()

        }
    }

    override fun onPayCancelled() {

    }

    override fun onPayFailed() {

    }

    private fun shareLink(invitationLink: String?) {
        // The shared text is the localized prefix followed directly by the link, with no separator
        // added here.
        var shareLink = getString(com.sysalor.common.R.string.a251) + invitationLink


        val intent: Intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, shareLink)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setType("text/plain")
        // The chooser lets the user pick the target app, and its title is left empty.
        val share = Intent.createChooser(intent, "")
        startActivity(share)
    }

    /**
     * Fills a LinkGenerator with the stored user id and this device's AppsFlyer id as referrer
     * data, then requests the link asynchronously. Only a non-null response is cached and passed
     * on. An error or a null response leaves inviteLink unchanged and never invokes onLinkReady.
     */
    private fun fetchInviteLink(onLinkReady: (link: String) -> Unit) {
        val generator: LinkGenerator = ShareInviteHelper
            .generateInviteUrl(this)
        generator.setChannel("Gmail")
        generator.setReferrerCustomerId(SPUtil.getSP("SP_USER_ID", ""))
        generator.setReferrerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(this))
        generator.generateLink(this, object : CreateOneLinkHttpTask.ResponseListener {
            override fun onResponse(link: String?) {
                Log.d("dev", "分享链接 $link")
                link?.let { invitationLink ->
                    inviteLink = invitationLink
                    onLinkReady(invitationLink)
                }
            }

            override fun onResponseError(error: String?) {
            }

        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_invite_friends)
        // Width fills the window, height wraps the content, and gravity pins the window to the
        // bottom so it sits like a sheet.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
        // Prefetch, so the link is usually cached by the time the invite button is tapped. The
        // callback itself does nothing.
        fetchInviteLink {


        }
        launchInLifecycle{
            // 20 is passed as the default. The same count fills both invite texts, so a value of
            // 20 shows 20 in each.
            val inviteCount=AppRemoteConfig.getInstance().getInt("Benefit_Count",20)
            findViewById<AppCompatTextView>(R.id.tv_invite_friends).text = getString(com.sysalor.common.R.string.a232,inviteCount)
            findViewById<AppCompatTextView>(R.id.tv_free_info).text = getString(com.sysalor.common.R.string.a233,inviteCount)
            findViewById<AppCompatButton>(R.id.btn_free).text = getString(com.sysalor.common.R.string.remove_brush_vip_1,3)
            // collect keeps running for the scope's lifetime, so the product text updates on every
            // later selection. A null selection leaves the previous text in place.
            subscriptionViewModel.selectedItem.collect{
                it?.let {
                    // Only the second element of the returned pair is shown.
                    val skuInfo=subscriptionViewModel.getSkuDisplayText(it.magiCutSkuDetail)
                    findViewById<AppCompatTextView>(R.id.tv_invite_product_info).text = skuInfo.second
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            analysis("retouch_invite_close")
            onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.btn_invite).setOnClickListener {
            // The link may not be generated yet; fetch it and share once it arrives
            if(inviteLink.isNullOrEmpty()){
                fetchInviteLink {
                    // This callback comes from the link request, so the sharing and UI work is
                    // moved to the main thread here.
                    runOnUiThread {
                        shareLink(it)
                        ToastUtil.shortTop(com.sysalor.common.R.string.a235)
                        onBackPressed()
                    }
                }
            }else{
                shareLink(inviteLink)
                ToastUtil.shortTop(com.sysalor.common.R.string.a235)
                onBackPressed()
            }
        }
        findViewById<AppCompatButton>(R.id.btn_free).setOnClickListener {
            analysis("retouch_invite_free_trial_click")
            // With no product selected yet, the tap buys nothing.
            subscriptionViewModel.selectedItem.value?.let {
                pay(it.magiCutSkuDetail.sku, BillingClient.SkuType.SUBS)
            }
        }
        // Selects the product named by the strategy's try_free_vip_id. If no product matches,
        // nothing is selected and the free button buys nothing.
        lifecycleScope.launch {
            val strategy= subscriptionViewModel.getVipStrategy()
           val item=subscriptionViewModel.getVipProductBySkuId(strategy.try_free_vip_id)
           item?.let {
               subscriptionViewModel.selectSubItem(it)
           }
        }

    }
    override fun getAnalysisId(): Int {
       return com.touchretouch.remove.photoretouch.retouch.R.string.anal_promotion

   }
}
