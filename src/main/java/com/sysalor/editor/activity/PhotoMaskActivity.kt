/*
 * Shows the photo mask editor fragment with a banner ad and fade transitions. Unlike the graffiti
 * and mosaic screens, it has no subscription result handling and closes on both a reported
 * exception and low memory. onCreate stores the fragment reference that the later callbacks use
 * through safe calls.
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
import com.sysalor.editor.fragment.photomask.PhotoMaskFragment
import kotlinx.android.synthetic.main.e_activity_photo_mask.*

class PhotoMaskActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, PhotoMaskActivity::class.java))
            activity.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, PhotoMaskActivity::class.java), requestCode)
            // The transition is skipped when the fragment has no activity attached.
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, intent: Intent, requestCode: Int) {
            // The intent comes from the caller unchanged, so it can carry extras or a different
            // target.
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
        }
    }

    private var photoMaskFragment: PhotoMaskFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_photo_mask)
        analysis(R.string.anal_editor, R.string.anal_photo_mask, R.string.anal_page_open)
        photoMaskFragment = addFragmentOnce(R.id.fl_container, PhotoMaskFragment.newInstance(), "PhotoMask")
        //广告布局
        val llAdContent = ll_ad_content
        //加载banner广告
        loadBannerAd(llAdContent)
    }

    // Every throwable is handled the same way: toast, release, then finish. There is no
    // OutOfMemoryError branch that keeps editing, and no try/catch around these calls.
    override fun handleException(t: Thread, e: Throwable) {
        ToastUtil.longCenter(R.string.e_memory_low)
        photoMaskFragment?.release()
        finish()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.e_anim_alpha_in, R.anim.e_anim_alpha_out)
    }

    override fun onBackPressed() {
        // super is skipped, so back presses close the screen only through the fragment.
        photoMaskFragment?.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // This is re-checked on every resume, so the banner is removed once the user is VIP.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Low memory ends this editor after releasing its resources, rather than only freeing them
        // as the other two screens do.
        ToastUtil.longCenter(R.string.e_memory_low)
        photoMaskFragment?.release()
        finish()
    }
}
