/*
 * Launcher that takes a String and returns a Boolean, using a VipStringContract built for the
 * given BaseVipActivity subclass and caller.
 */
package app.launcher

import androidx.activity.result.ActivityResultCaller
import app.activity.contract.VipStringContract
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.prirara.retouch.ui.activity.vip.BaseVipActivity

class VipActivityLauncher<T : BaseVipActivity>(
    caller: ActivityResultCaller,
    activityClass: Class<T>
) : BaseActivityResultLauncher<String, Boolean>(
    caller,
    VipStringContract(activityClass)
)
