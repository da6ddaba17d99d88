/*
 * Starts the given BaseVipActivity subclass and reports the VIP state as its result.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.prirara.retouch.App
import com.prirara.retouch.ui.activity.vip.BaseVipActivity

class VipActivityContract<T : BaseVipActivity>(private val activityClass: Class<T>)
    : ActivityResultContract<Intent, Boolean>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return Intent(context, activityClass).apply {
            // The caller's extras are copied onto the launch intent.
            putExtras(input)
        }
    }

    /**
     * Both resultCode and the intent are ignored. The result is App.instance.isVip as read when
     * the activity returns, so it follows the app-wide state.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return App.instance.isVip
    }
}
