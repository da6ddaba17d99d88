/*
 * Exposes cutout services registered through AutoService: the cutout switch lookup is passed
 * straight to AICutoutConfigUtils, and the wait dialog is built with a close listener that
 * dismisses it and then runs an optional callback from the caller.
 */
package app.service.aiconfig

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.sysalor.component.service.cutout.AIConfigService
import com.google.auto.service.AutoService
import com.prirara.retouch.ui.dialog.WaitAnimDialog
import cutout.util.AICutoutConfigUtils

/**
 * Title: AIConfigServiceImpl
 **/
@AutoService(AIConfigService::class)
class AIConfigServiceImpl : AIConfigService {
    override suspend fun getServiceCutoutSwitch(
        fragmentManager: FragmentManager,
        type: Int,
        value: (Boolean) -> Unit
    ) {
        AICutoutConfigUtils.getServiceCutoutSwitch(fragmentManager, type, value)
    }

    private class WaitDialogCloseListener(private val dialog: WaitAnimDialog, private val onClickCloseListener: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View) {
            // The dialog is dismissed before the callback runs, so the caller's code sees it
            // already closed; with a null callback the close button only dismisses.
            dialog.dismiss()
            onClickCloseListener?.invoke()
        }
    }

    override fun getCutoutImageWaitDialogInstance(onClickCloseListener: (() -> Unit)?): DialogFragment {
        return WaitAnimDialog().also {
            it.onCloseListener = WaitDialogCloseListener(it, onClickCloseListener)
        }
    }
}
