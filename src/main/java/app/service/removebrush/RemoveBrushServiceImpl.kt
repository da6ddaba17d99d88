/*
 * Starts the single RemoveBrushActivity in different tool modes, from an activity or a fragment,
 * and reads a remote switch for server-side retouching.
 */
package app.service.removebrush

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysalor.component.service.removebrush.RemoveBrushService
import com.sysalor.editor.activity.RemoveBrushActivity
import com.google.auto.service.AutoService
import com.prirara.retouch.repositorys.remote.AppRemoteConfig

@AutoService(RemoveBrushService::class)
class RemoveBrushServiceImpl : RemoveBrushService {
    override fun startRemoveBrushActivity(activity: Activity, imageUri: Uri) {
        // Each entry point passes a fixed mode: 1 for the remove brush methods, 2 for blemish and
        // 3 for clone stamp. Adding a tool means choosing a new value that the activity
        // understands.
        RemoveBrushActivity.startActivity(activity, 1, imageUri)
    }

    override fun startRemoveBrushActivityForResult(activity: Activity, imageUri: Uri, requestCode: Int) {
        RemoveBrushActivity.startActivityForResult(activity, 1, imageUri, requestCode)
    }

    override fun startRemoveBrushActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        RemoveBrushActivity.startActivityForResult(fragment, 1, imageUri, requestCode)
    }

    override fun startBlemishActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        RemoveBrushActivity.startActivityForResult(fragment, 2, imageUri, requestCode)
    }

    override fun startCloneStampActivityForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        RemoveBrushActivity.startActivityForResult(fragment, 3, imageUri, requestCode)
    }

    override suspend fun useServiceRetouch(): Boolean {
        // false is passed as the default for AiqiRetouchSwitch.
        return AppRemoteConfig.getInstance().getBoolean("AiqiRetouchSwitch", false)
    }
}
