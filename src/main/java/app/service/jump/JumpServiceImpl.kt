/*
 * Supplies the app's navigation and dialogs to the component framework: AutoService registers this
 * class as a JumpService implementation for service loading. It opens screens by URI inside the
 * app and shows the tips and exit dialogs with the caller's callbacks.
 */
package app.service.jump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.dialog.TipsDialog
import com.sysalor.common.ui.dialog.ExitDialog
import com.sysalor.component.service.jump.JumpService

@AutoService(JumpService::class)
class JumpServiceImpl : JumpService {
    override fun gotoActivityByUri(context: Context, requestCode: Int, uri: Uri) {
        // setPackage limits resolution to this app's own activities, so another app's handler for
        // the same URI is not chosen.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
        // Only an Activity can start for a result; from any other context the screen starts
        // plainly and requestCode has no effect.
        if (context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
    }

    override fun showTipsDialog(
        activity: FragmentActivity, title: String, content: String, cancel: String, confirm: String, callBack: () -> Unit
    ) {
        val dialog = TipsDialog.newInstanceWithButtons(title, content, cancel, confirm)
        // The callback runs when the confirm button is clicked.
        dialog.sureListener = View.OnClickListener { callBack() }
        dialog.show(activity.supportFragmentManager)
    }

    override fun showExitDialog(
        fragmentManager: FragmentManager, title: String, shouldShare: Boolean, clickListener: () -> Unit, cancelListener: () -> Unit
    ) {
        val dialog = ExitDialog()
        dialog.title = title
        dialog.clickListener = clickListener
        dialog.cancelListener = cancelListener
        // The dialog is added under the tag "exitDialog".
        dialog.show(fragmentManager, "exitDialog")
    }

    override fun showExitDialog(fragmentManager: FragmentManager, clickListener: () -> Unit, cancelListener: () -> Unit) {
        // The short form passes an empty title and false for sharing.
        showExitDialog(fragmentManager, "", false, clickListener, cancelListener)
    }
}
