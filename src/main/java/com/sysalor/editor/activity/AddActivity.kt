/*
 * Hosts the add screen: one AddFragment built from the Intent's data Uri, with a banner ad below
 * it. Opening and closing use the same alpha fade transition. Back presses, low memory, uncaught
 * errors and destruction are all routed to the fragment, which releases its memory. The banner is
 * removed on resume once the user is a VIP.
 */
package com.sysalor.editor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.sysalor.ad.AdLoad
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.fragment.add.AddFragment

class AddActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, AddActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            val intent = Intent(fragment.context, AddActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
            // If the fragment is detached, activity is null and the transition is skipped.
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

    /**
     * Stays null when the launching Intent carried no data Uri, so every use is null-safe.
     */
    private var addFragment: AddFragment? = null

    override fun finish() {
        super.finish()
        // This is set after super.finish() so the fade replaces the default close animation.
        overridePendingTransition(
            R.anim.e_anim_alpha_in,
            R.anim.e_anim_alpha_out
        )
    }

    /**
     * On OutOfMemoryError, the fragment frees memory and the screen stays open. Any other error
     * closes the screen. If handling the error throws, the activity finishes.
     */
    override fun handleException(thread: Thread, e: Throwable) {
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            if (e is OutOfMemoryError) {
                addFragment?.release()
            } else {
                finish()
            }
        } catch (e: Throwable) {
            finish()
        }
    }

    /**
     * super is not called, so the fragment alone decides whether the screen closes.
     */
    override fun onBackPressed() {
        addFragment?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_add)

        analysis(
            this, R.string.anal_editor,
            R.string.anal_add,
            R.string.anal_page_open
        )

        val data = intent.data
        // Without a data Uri, no fragment is added and the container stays empty.
        if (data != null) {
            addFragment = addFragmentOnce(R.id.fl_container, AddFragment.newInstance(data), "Add")
        }

        loadBannerAd(findViewById<LinearLayout>(R.id.ll_ad_content))
    }

    override fun onDestroy() {
        addFragment?.release()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        ToastUtil.longCenter(R.string.e_memory_low)
        addFragment?.release()
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so the banner disappears once VIP status turns on while
        // the screen was in the background.
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(findViewById<LinearLayout>(R.id.ll_ad_content))
        }
    }
}
