/*
 * Launcher that takes an Intent and returns a Boolean, using a VipActivityContract built for the
 * given BaseVipActivity subclass and the supplied caller.
 */
package app.launcher

import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import app.activity.contract.VipActivityContract
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.prirara.retouch.ui.activity.vip.BaseVipActivity

class VipIntentLauncher<T : BaseVipActivity>(
    caller: ActivityResultCaller,
    activityClass: Class<T>
) : BaseActivityResultLauncher<Intent, Boolean>(
    caller,
    VipActivityContract(activityClass)
)
