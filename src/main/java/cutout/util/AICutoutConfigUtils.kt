package cutout.util

import androidx.fragment.app.FragmentManager
import com.prirara.retouch.ui.dialog.AiCutoutPermissionDialog
import com.sysalor.common.util.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Whether a cutout may use the AI cutout server: only after the user has agreed to the service
 * (AiCutoutPermissionDialog, stored under "sp_agree_use_ai_cutout_service").
 */
object AICutoutConfigUtils {

    private const val SP_AGREE_USE_AI_CUTOUT_SERVICE = "sp_agree_use_ai_cutout_service"

    /**
     * Passes true to [value] at once when the user has agreed before. Otherwise the consent dialog
     * is shown on [fragmentManager] (tagged with [type]) and [value] gets the stored agreement
     * when it closes.
     */
    suspend fun getServiceCutoutSwitch(fragmentManager: FragmentManager, type: Int, value: (Boolean) -> Unit) {
        if (SPUtil.getSP(SP_AGREE_USE_AI_CUTOUT_SERVICE, false)) {
            value(true)
            return
        }
        withContext(Dispatchers.Main) {
            AiCutoutPermissionDialog().apply {
                onResult = value
            }.show(fragmentManager, "AiCutoutPermissionDialog_$type")
        }
    }
}
