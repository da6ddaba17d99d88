/*
 * Shows a screen that offers to continue to the home screen or to open the subscription screen.
 * Continue calls goHome directly. Upgrade starts VipMainSubscriptionActivity with request code
 * 23002. When that screen returns RESULT_OK and App reports the user as VIP, onActivityResult
 * calls the same goHome. goHome opens HomeActivity and finishes this activity.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.prirara.retouch.App
import com.prirara.retouch.R
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.vip.VipMainSubscriptionActivity
import com.prirara.retouch.ui.base.BaseActivity

/**
 * 删除广告
 */
class RemoveAdsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.touchretouch.remove.photoretouch.retouch.R.layout.activity_remove_ads)
        findViewById<TextView>(R.id.tv_title)?.let {
            it.text = getString(
                com.sysalor.common.R.string.z133,
                ""
            )
        }

        findViewById<TextView>(R.id.tv_continue)?.setOnClickListener {
            goHome(this)
        }

        findViewById<AppCompatTextView>(R.id.tv_upgrade).setOnClickListener {
            // onActivityResult checks for 23002, so both places must change together or the VIP
            // redirect stops working.
            VipMainSubscriptionActivity.start(this, 101138, 23002)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                23002 -> {
                    // A successful result alone is not enough; without the app-wide VIP flag the
                    // user stays here.
                    if (App.getInstance().isVip) {
                        //去首页
                        goHome(this)
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * It lives in a companion, so it needs the activity passed in explicitly.
         */
        private fun goHome(activity: RemoveAdsActivity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
            // The animations are set right after startActivity so they apply to that transition.
            activity.overridePendingTransition(
                com.touchretouch.remove.photoretouch.retouch.R.anim.anim_alpha_in,
                com.touchretouch.remove.photoretouch.retouch.R.anim.anim_alpha_out
            )
            // Finishing means Back from the home screen does not return here.
            activity.finish()
        }

    }
}
