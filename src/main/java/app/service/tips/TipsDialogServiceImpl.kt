/*
 * Shows a tips dialog with the given title, text and two button labels for an activity. Cancelling
 * finishes the activity, and confirming runs the caller's callback.
 */
package app.service.tips

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sysalor.component.service.tips.TipsDialogService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.dialog.TipsDialog

/**
 * Title: TipsDialogServiceImpl
 * Description: 弹窗Dialog
 **/
@AutoService(TipsDialogService::class)
class TipsDialogServiceImpl : TipsDialogService {
    override fun showTipsDialog(
        activity: FragmentActivity,
        title: String,
        content: String,
        cancel: String,
        confirm: String,
        callBack: () -> Unit
    ) {
        val dialog: TipsDialog = TipsDialog.newInstanceWithButtons(
            title,
            content,
            cancel,
            confirm
        )
        // Cancel closes the whole activity, not only the dialog, so callers should not expect to
        // stay on screen after it.
        dialog.cancelListener = View.OnClickListener { activity.finish() }
        dialog.sureListener = View.OnClickListener { callBack() }
        dialog.show(activity.supportFragmentManager)
    }
}
