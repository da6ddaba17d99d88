/*
 * Contract for building a cutout wait dialog and for a suspending server cutout switch check that
 * takes a request code and Boolean callback.
 */
package com.sysalor.component.service.cutout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

interface AIConfigService {
    fun getCutoutImageWaitDialogInstance(callback: (() -> Unit)?): DialogFragment

    suspend fun getServiceCutoutSwitch(
        fragmentManager: FragmentManager,
        requestCode: Int,
        callbackFail: (Boolean) -> Unit
    )
}
