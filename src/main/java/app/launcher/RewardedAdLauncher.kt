/*
 * Launcher with RewardedAdInfoBean as input and RewardedResultBean as result, built on
 * BaseActivityResultLauncher with a new RewardedAdContract for the given caller.
 */
package app.launcher

import androidx.activity.result.ActivityResultCaller
import app.activity.contract.RewardedAdContract
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher

class RewardedAdLauncher(
    caller: ActivityResultCaller
) : BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>(caller, RewardedAdContract())
