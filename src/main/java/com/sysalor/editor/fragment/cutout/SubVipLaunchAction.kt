/*
 * Cancels the running cutout job, then opens the subscription screen only when AIServiceWrap
 * reports that it should be shown.
 */
package com.sysalor.editor.fragment.cutout

import android.content.Intent
import com.sysalor.component.service.cutout.wrap.AIServiceWrap

class SubVipLaunchAction(
    private val fragment: CutoutFragment
) : () -> Unit {
    override fun invoke() {
        fragment.cutoutJob?.cancel()
        if (AIServiceWrap.needShowCutoutImageSubVip()) {
            fragment.subVipMainLauncher?.launch(Intent(), SubVipResultCallback)
        }
    }
}
