/*
 * Runs the mosaic editor. onCreate logs analytics, adds the mosaic fragment under the MOSAIC tag
 * and loads a banner ad, and later callbacks pass back presses, subscription results and memory
 * trouble to that fragment. The starters and finish use the same fade animations, and the nullable
 * fragment field is what all callbacks read.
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
import com.sysalor.editor.fragment.mosaic.MosaicFragment
import kotlinx.android.synthetic.main.e_activity_mosaic.*

class MosaicActivity : BaseActivity() {

    companion object {
        /**
         * Tag given to addFragmentOnce for the mosaic fragment.
         */
        const val MOSAIC = "Mosaic"

        /**
         * Request code for the subscription screen, checked in onActivityResult before forwarding.
         */
        const val REQUEST_SUB_VIP = 1224

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, MosaicActivity::class.java))
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, MosaicActivity::class.java), requestCode)
            // When the fragment is detached, fragment.activity is null and no transition runs.
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var mosaicFragment: MosaicFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_mosaic)
        // Only this event depends on the launch source; the page-open event below is logged every
        // time.
        if (fromOtherApp(this)) {
            analysis(R.string.anal_from_other_11)
        }
        analysis(R.string.anal_editor, R.string.anal_mosaic, R.string.anal_page_open)
        mosaicFragment = addFragmentOnce(R.id.fl_container, MosaicFragment.newInstance(), MOSAIC)
        //广告布局
        val llAdContent = ll_ad_content
        //加载banner广告
        loadBannerAd(llAdContent)
    }

    override fun handleException(t: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            // On OutOfMemoryError the fragment is released and editing continues. Any other
            // throwable releases and closes, and a throw from the toast or release still ends in
            // finish through the catch.
            if (e is OutOfMemoryError) {
                mosaicFragment?.release()
            } else {
                mosaicFragment?.release()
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
        // Back handling is left wholly to the fragment, since super is skipped.
        mosaicFragment?.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results and other request codes are not forwarded.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SUB_VIP) {
            mosaicFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // This is re-evaluated on each resume, so the ad disappears once VIP status is seen, for
        // example after returning from REQUEST_SUB_VIP.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Releases fragment resources while keeping the activity open.
        mosaicFragment?.release()
        ToastUtil.longCenter(R.string.e_memory_low)
    }
}
