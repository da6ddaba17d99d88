/*
 * Opens the given BaseVipActivity subclass and returns App.instance.isVip when it comes back. The
 * String input is never put on the launch intent, and the result code and intent are ignored.
 */
package app.activity.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.prirara.retouch.App
import com.prirara.retouch.ui.activity.vip.BaseVipActivity

class VipStringContract<T : BaseVipActivity>(private val activityClass: Class<T>) : ActivityResultContract<String, Boolean>() {
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, activityClass)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        return App.instance.isVip
    }
}
