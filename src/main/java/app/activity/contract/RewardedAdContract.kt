/*
 * Opens MaterialAdRewardedTipsActivity with a RewardedAdInfoBean under "rewarded_ad_info" and
 * turns the reply into a RewardedResultBean built from two boolean extras.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.prirara.retouch.ui.activity.MaterialAdRewardedTipsActivity

class RewardedAdContract : ActivityResultContract<RewardedAdInfoBean, RewardedResultBean>() {
    override fun createIntent(context: Context, input: RewardedAdInfoBean): Intent {
        return Intent(context, MaterialAdRewardedTipsActivity::class.java).apply {
            putExtra("rewarded_ad_info", input)
        }
    }

    /**
     * resultCode is not checked, so only the returned intent's "is_vip" and "has_rewarded" extras
     * decide the result. A missing extra reads as false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): RewardedResultBean {
        return if (intent != null) {
            val isVip = intent.getBooleanExtra("is_vip", false)
            val hasRewarded = intent.getBooleanExtra("has_rewarded", false)
            RewardedResultBean(isVip, hasRewarded)
        } else {
            // With no result intent, both flags are false.
            RewardedResultBean(false, false)
        }
    }
}
