/*
 * Starts HomeActivity with a Boolean flag under "extra_export_show_ad" and returns the Uri sent
 * back.
 */
package app.activity.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.prirara.retouch.ui.activity.home.HomeActivity

class HomeContract: ActivityResultContract<Boolean, Uri?>() {
    override fun createIntent(context: Context, input: Boolean): Intent {
        return Intent(context, HomeActivity::class.java).apply {
            putExtra("extra_export_show_ad", input)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // The result is null when the result code is not RESULT_OK, when no intent comes back, or
        // when the intent has no data.
        return intent?.data.takeIf {
            resultCode == Activity.RESULT_OK && it != null
        }
    }
}
