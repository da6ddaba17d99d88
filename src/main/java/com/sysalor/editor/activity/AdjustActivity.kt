/*
 * Hosts the adjust screen in an AdjustFragment, opened at the level read from the "level" extra.
 * The screen has a banner ad and uses the same fade transition as AddActivity. The level also
 * chooses which analytics path is logged. Successful subscription results are passed on to the
 * fragment. An ad keyed "vip_fun_config_ad" is preloaded during creation.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.fragment.adjust.AdjustFragment

class AdjustActivity : BaseActivity() {
    companion object {
        /**
         * This is the request code whose successful results onActivityResult forwards to the
         * fragment.
         */
        const val REQUEST_SUB_VIP = 1223

        @JvmStatic
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, AdjustActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.context, AdjustActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }
    }

    private var adjustFragment: AdjustFragment? = null
    /**
     * Comes from the Intent. 0 and 1 select the two analytics paths, and any other value is still
     * passed to AdjustFragment.
     */
    private var level = 0

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.e_anim_alpha_in,
            R.anim.e_anim_alpha_out
        )
    }

    /**
     * Every error releases the fragment and closes the screen, unlike AddActivity, which stays
     * open on OutOfMemoryError. If an Exception is thrown along the way, it is caught and finish
     * is tried again.
     */
    override fun handleException(thread: Thread, e: Throwable) {
        ToastUtil.longCenter(R.string.e_memory_low)
        try {
            adjustFragment?.release()
            finish()
        } catch (ex: Exception) {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful REQUEST_SUB_VIP results reach the fragment. For example, a
        // RESULT_CANCELED result or any other request code is dropped here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SUB_VIP) {
            adjustFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // super is not called, so the fragment decides whether to close.
        adjustFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_adjust)

        level = intent.getIntExtra("level", 0)
        // when has no else branch, so a level such as 2 logs no analytics but still opens the
        // fragment with that level.
        when (level) {
            0 -> {
                analysis(
                    activity = this,
                    R.string.anal_editor,
                    R.string.anal_adjust,
                    R.string.anal_page_open
                )
            }
            1 -> {
                analysis(
                    activity = this,
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_adjust,
                    R.string.anal_page_open
                )
            }
        }

        adjustFragment = addFragmentOnce(R.id.fl_container, AdjustFragment.newInstance(level), "Adjust")

        loadBannerAd(findViewById<LinearLayout>(R.id.ll_ad_content))

        // The preload runs in a coroutine so that onCreate does not wait for the ad to load.
        launch {
            AdManager.getInstance().preloadAd("vip_fun_config_ad")
        }
    }

    override fun onDestroy() {
        adjustFragment?.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so the banner is removed once the user becomes a VIP,
        // for example after a subscription flow.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }
}
