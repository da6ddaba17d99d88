/*
 * Hosts the graffiti editor as a single fragment with a banner ad below it, and hands back
 * presses, subscription results and memory failures to that fragment. The companion starters and
 * finish share one fade transition pair, so entering and leaving look alike. The fragment
 * reference set in onCreate is what every later callback reaches through safe calls, so each does
 * nothing while it is null.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.fragment.graffiti.GraffitiFragment
import kotlinx.android.synthetic.main.e_activity_graffiti.*

class GraffitiActivity : BaseActivity() {

    companion object {
        /**
         * Subscription request code; onActivityResult passes a result to the fragment only when it
         * has this code and RESULT_OK.
         */
        const val REQUEST_SUB_VIP = 1223

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, GraffitiActivity::class.java))
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, GraffitiActivity::class.java), requestCode)
            // The transition is applied only while the fragment is attached to an activity.
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            // The caller supplies the whole intent, so its target is not checked here.
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var graffitiFragment: GraffitiFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_graffiti)
        analysis(R.string.anal_editor, R.string.anal_graffiti, R.string.anal_page_open)
        if (fromOtherApp(this)) {
            analysis(R.string.anal_from_other_10)
        }
        graffitiFragment = addFragmentOnce(R.id.fl_container, GraffitiFragment.newInstance(), "Graffiti")
        //广告布局
        val llAdContent = ll_ad_content
        //加载banner广告
        loadBannerAd(llAdContent)
    }

    // Every throwable shows the low-memory toast. An OutOfMemoryError only frees the fragment's
    // resources and keeps the screen open, while anything else also closes it. If the toast or
    // release throws, the catch still finishes.
    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            if (e is OutOfMemoryError) {
                graffitiFragment?.release()
            } else {
                graffitiFragment?.release()
                finish()
            }
        } catch (e: Throwable) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun onBackPressed() {
        // super is not called, so back closes this screen only if the fragment does so.
        graffitiFragment?.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SUB_VIP) {
            graffitiFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so a subscription bought while away removes the banner
        // on return.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Resources are freed, but unlike the non-OOM path of handleException the screen stays
        // open.
        graffitiFragment?.release()
        ToastUtil.longCenter(R.string.e_memory_low)
    }
}
